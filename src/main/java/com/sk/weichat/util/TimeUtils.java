/*
 * Turns a Unix time in seconds into a short relative label, and falls back to a calendar date once
 * a day has passed.
 */
package com.sk.weichat.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * How long ago the given time (in seconds) was: minutes, hours, else the date.
     */
    public static String formatTime(Context context, long seconds) {
        // Counts whole minutes, truncated. A time in the future gives a negative count and so
        // takes the first branch.
        long minutes = (System.currentTimeMillis() / 1000 - seconds) / 60;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            // Example: 150 minutes gives 150 / 60 = 2 hours.
            return minutes / 60 + "小时前";
        }
        // The date is printed in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
