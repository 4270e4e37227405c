package co.s12e.one;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and small per-user state, kept in SharedPreferences.
 */
public class AppSettings {
    private static final String FILE_NAME = "app_settings";
    private static AppSettings instance;

    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(App.getContext());
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    /** What the last address book scan found (ContactQuery.ContactScanResult.metadata). */
    public void setContactsMetadata(String metadata) {
        prefs.edit().putString("contacts_metadata", metadata).apply();
    }
}
