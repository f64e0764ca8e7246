/*
 * Process-wide holder created before any activity. onCreate stores the single instance and builds
 * the shared CoreManager and LocationHelper, which screens then reach through getInstance.
 */
package com.sk.weichat;

import android.app.Application;

import com.sk.weichat.helper.LocationHelper;
import com.sk.weichat.ui.base.CoreManager;

public class MyApplication extends Application {
    private static MyApplication instance;
    private CoreManager coreManager;
    private LocationHelper locationHelper;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        coreManager = new CoreManager(this);
        locationHelper = new LocationHelper(this);
    }

    public CoreManager getCoreManager() {
        return coreManager;
    }

    public LocationHelper getLocationHelper() {
        return locationHelper;
    }
}
