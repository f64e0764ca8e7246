/*
 * Keeps the device's last known GPS coordinates. Construction seeds them from the cached fix and
 * asks for one fresh update, which arrives on the main thread. That update overwrites both fields
 * and posts MessageEvent so subscribers can reread them.
 */
package com.sk.weichat.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.sk.weichat.bean.Event;

import de.greenrobot.event.EventBus;

/**
 * The device's location from Android's LocationManager; each new one posts Event.MessageEvent.
 */
public class LocationHelper implements LocationListener {
    private final LocationManager locationManager;
    /**
     * Both fields start at 0 and stay 0 until a fix arrives, so 0,0 can also mean no location yet.
     */
    private double latitude;
    private double longitude;

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        requestLocation();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void requestLocation() {
        try {
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                latitude = last.getLatitude();
                longitude = last.getLongitude();
            }
            // This asks for a single update, not a subscription; each later refresh needs another
            // requestLocation call.
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            // No location permission yet: the last coordinates stay.
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // The event carries no coordinates; subscribers read getLatitude and getLongitude.
        EventBus.getDefault().post(new Event.MessageEvent());
    }
}
