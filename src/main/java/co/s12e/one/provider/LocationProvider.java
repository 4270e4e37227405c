package co.s12e.one.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.session.UserSession;

/**
 * Whether a user is signed in, and the device's last known location, kept across starts.
 */
public class LocationProvider {
    private static final String FILE_NAME = "location";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static LocationProvider instance;

    private final SharedPreferences prefs;

    private LocationProvider(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider(App.getContext());
        }
        return instance;
    }

    public boolean hasSession() {
        return !TextUtils.isEmpty(UserSession.getInstance().getToken());
    }

    public boolean hasLocation() {
        return prefs.contains(KEY_LATITUDE);
    }

    public void setLocation(double latitude, double longitude) {
        prefs.edit().putString(KEY_LATITUDE, String.valueOf(latitude))
                .putString(KEY_LONGITUDE, String.valueOf(longitude)).apply();
    }
}
