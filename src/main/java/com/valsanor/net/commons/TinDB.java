/*
 * Wraps the app's default SharedPreferences in typed getters and putters, so screens read and
 * write settings under the keys in Constants. Puts use apply(), which updates the in-memory values
 * at once and writes to disk in the background. A read right after a put therefore already sees
 * the new value.
 */
package com.valsanor.net.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings in its default SharedPreferences. A missing string reads
 * as "", a missing boolean as false.
 */
public class TinDB {
    private SharedPreferences preferences;

    public TinDB(Context context) {
        // The application context is used, so the preferences object holds no reference to a
        // screen.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public String getString(String key) {
        // A missing key reads as an empty string, never null.
        return preferences.getString(key, "");
    }

    public String getStringDefaultValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Reads exactly as getInt does; both take the caller's default for a missing key.
     */
    public int getIntWithDefaultValute(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBooleanWithDefaultValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
