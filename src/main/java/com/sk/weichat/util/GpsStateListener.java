/*
 * Callback that receives the new on or off state whenever GPS is switched.
 */
package com.sk.weichat.util;

public interface GpsStateListener {
    void onGpsStateChanged(boolean gpsEnabled);
}
