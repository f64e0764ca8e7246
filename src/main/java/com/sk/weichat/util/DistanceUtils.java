/*
 * Distance helpers: the straight-line distance from a point to a user's stored coordinates, and
 * its display text.
 */
package com.sk.weichat.util;

import android.location.Location;

import com.sk.weichat.bean.User;

public class DistanceUtils {
    /**
     * Kilometres from the given point to the user's location.
     */
    public static double calculateDistance(double latitude, double longitude, User user) {
        float[] metres = new float[1];
        Location.distanceBetween(latitude, longitude, user.latitude, user.longitude, metres);
        return metres[0] / 1000.0;
    }

    public static String formatDistance(double kilometres) {
        // Below 1 km the distance prints as whole metres, so 0.4567 becomes "457m". From 1 km up
        // it goes through NumberUtil.format with 1 as the second argument, followed by "km".
        return kilometres < 1 ? Math.round(kilometres * 1000) + "m" : NumberUtil.format(kilometres, 1) + "km";
    }
}
