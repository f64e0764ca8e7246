/*
 * Reports whether location is available at all. It returns true when either the GPS or the network
 * provider is enabled, and false only when both are off.
 */
package com.sk.weichat;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtils {
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
