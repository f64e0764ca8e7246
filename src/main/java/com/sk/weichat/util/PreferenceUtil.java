/*
 * Reads and writes single values in the app's private shared preferences file named weichat. Every
 * method opens that file anew from the given context, so any context of the app sees the same
 * store.
 */
package com.sk.weichat.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    private static SharedPreferences preferences(Context context) {
        // This is the same file the tests write loginUser and accessToken into, so the app and the
        // tests share one store.
        return context.getSharedPreferences("weichat", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read straight
        // after sees the new value.
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        // Throws ClassCastException if the key already holds a value of another type.
        return preferences(context).getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        preferences(context).edit().putFloat(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is absent.
        return preferences(context).getString(key, null);
    }
}
