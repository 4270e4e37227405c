/*
 * Holds the app's settings in one private SharedPreferences file, "preference_store", behind a
 * single shared instance. Each getter returns the caller's default when the key is absent. Each
 * setter applies its edit without waiting for the disk write.
 */
package co.s12e.one.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import co.s12e.one.App;

/**
 * The app's key-value settings, kept in one SharedPreferences file.
 */
public class PreferenceStore {
    private static final String FILE_NAME = "preference_store";
    private static PreferenceStore instance;

    private final SharedPreferences prefs;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance is made on the first call, which needs App.getContext() to be set by then.
     * Synchronized, so two threads cannot make two instances.
     */
    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(App.getContext());
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // apply() updates the in-memory values at once, so a read right after sees the new value.
        // The file is written in the background.
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * A key stored under another type makes SharedPreferences throw ClassCastException here, not
     * return the default.
     */
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
