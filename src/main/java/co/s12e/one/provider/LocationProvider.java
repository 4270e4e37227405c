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

    public static synchronized LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider();
        }
        return instance;
    }

    /**
     * Read when used: the application hands the provider out before the app has its context.
     */
    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasSession() {
        return !TextUtils.isEmpty(UserSession.getInstance().getToken());
    }

    /** The signed-in user, as App.getCurrentUser. */
    public co.s12e.one.v2.model.User getCurrentUser() {
        return App.getInstance().getCurrentUser();
    }

    /**
     * Signs the user out: the session ends, the phone's stores are emptied of the account's data
     * once the work it queued is done (the next account's comes from the backend; the device's
     * place and settings stay), and open screens go back to the authorization screen (LogoutEvent).
     */
    public void logout() {
        UserSession.getInstance().end();
        App.getInstance().getRequestQueue().execute(new Runnable() {
            @Override
            public void run() {
                io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
                realm.beginTransaction();
                realm.deleteAll();
                realm.commitTransaction();
                realm.close();
            }
        });
        co.s12e.one.local_search.LocalSearchManager.reset();
        co.s12e.one.v2.feed.data.pool.FeedPoolHolder.reset();
        co.s12e.one.AppSettings.getInstance().clearAccountState();
        android.support.v4.app.NotificationManagerCompat.from(App.getContext()).cancelAll();
        com.facebook.login.LoginManager.getInstance().logOut();
        de.greenrobot.event.EventBus.getDefault().post(new co.s12e.one.event.LogoutEvent());
    }

    /** Whether the device is in China, by its mobile network's country. */
    public boolean isInChina() {
        android.telephony.TelephonyManager telephony = (android.telephony.TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && "cn".equalsIgnoreCase(telephony.getNetworkCountryIso());
    }

    public boolean hasLocation() {
        return prefs().contains(KEY_LATITUDE);
    }

    /** The last known place as "latitude,longitude" (once hasLocation). */
    public String getLocation() {
        return prefs().getString(KEY_LATITUDE, "") + "," + prefs().getString(KEY_LONGITUDE, "");
    }

    public void setLocation(double latitude, double longitude) {
        prefs().edit().putString(KEY_LATITUDE, String.valueOf(latitude))
                .putString(KEY_LONGITUDE, String.valueOf(longitude)).apply();
    }
}
