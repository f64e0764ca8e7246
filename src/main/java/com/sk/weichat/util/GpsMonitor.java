/*
 * Turns provider-change broadcasts into GPS on/off notifications. The starting state is read at
 * construction. Each broadcast compares the current GPS state with the stored one and calls the
 * listener only when it has changed.
 */
package com.sk.weichat.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * Tells the listener when GPS is switched on or off, until release().
 */
public class GpsMonitor extends BroadcastReceiver {
    private final Activity activity;
    private final GpsStateListener listener;
    private final LocationManager locationManager;
    private boolean gpsEnabled;

    public GpsMonitor(Activity activity, GpsStateListener listener) {
        this.activity = activity;
        this.listener = listener;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The state is sampled before registering, so the first broadcast is compared against the
        // state at construction instead of being reported blindly.
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        activity.registerReceiver(this, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Provider-change broadcasts also fire for other providers, such as network; those leave
        // the GPS state unchanged and are dropped here.
        if (enabled != gpsEnabled) {
            gpsEnabled = enabled;
            listener.onGpsStateChanged(enabled);
        }
    }

    public void release() {
        // Call this exactly once before the activity is destroyed; unregistering a receiver that
        // is no longer registered throws IllegalArgumentException.
        activity.unregisterReceiver(this);
    }
}
