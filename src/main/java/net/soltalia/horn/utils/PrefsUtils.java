/*
 * Reads and writes single string values in the app's default SharedPreferences.
 */
package net.soltalia.horn.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Strings kept in the app's default SharedPreferences.
 */
@SuppressWarnings("deprecation")
public class PrefsUtils {

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getString already sees the value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
