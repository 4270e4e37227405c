package co.s12e.one.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import co.s12e.one.App;

/**
 * The signed-in user's id and backend token, kept across starts.
 */
public class UserSession {
    private static final String FILE_NAME = "user_session";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "token";
    private static UserSession instance;

    private final SharedPreferences prefs;

    private UserSession(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession(App.getContext());
        }
        return instance;
    }

    /** Called when the user signs in or up. */
    public void start(String userId, String token) {
        prefs.edit().putString(KEY_USER_ID, userId).putString(KEY_TOKEN, token).apply();
    }

    /** Called when the user signs out: the id and token are forgotten. */
    public void end() {
        prefs.edit().remove(KEY_USER_ID).remove(KEY_TOKEN).apply();
    }

    public String getUserId() {
        return prefs.getString(KEY_USER_ID, null);
    }

    public String getToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    public boolean isCurrentUser(String userId) {
        return !TextUtils.isEmpty(userId) && userId.equals(getUserId());
    }
}
