package co.s12e.one;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The app's settings and small per-user state, kept in SharedPreferences.
 */
public class AppSettings {
    private static final String FILE_NAME = "app_settings";
    // a JSON object: chat context id -> time the chat was muted (ms)
    private static final String KEY_MUTE_TIMESTAMPS = "mute_timestamps";
    // followed by the chat context id: how that chat is muted
    private static final String KEY_MUTE_MODE_PREFIX = "mute_mode_";
    // the newest app notification id the chat server announced and ChatSessionHelper synced
    static final String KEY_LATEST_NOTIFICATION_ID = "latest_notification_id";
    // when ChatService was last created (ms)
    private static final String KEY_CHAT_SERVICE_STARTED_AT = "chat_service_started_at";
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

    /**
     * The muted chats: chat context id to the time it was muted. Empty when none is muted.
     */
    public Map<String, Long> getMuteTimestamps() {
        Map<String, Long> result = new HashMap<String, Long>();
        try {
            JSONObject json = new JSONObject(prefs.getString(KEY_MUTE_TIMESTAMPS, "{}"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, json.getLong(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * How the chat with this context id is muted, or null.
     */
    public String getMuteMode(String contextId) {
        return prefs.getString(KEY_MUTE_MODE_PREFIX + contextId, null);
    }

    public long getLatestNotificationId() {
        return prefs.getLong(KEY_LATEST_NOTIFICATION_ID, 0);
    }

    /** Records when the chat service was created. */
    public void onChatServiceStarted() {
        prefs.edit().putLong(KEY_CHAT_SERVICE_STARTED_AT, System.currentTimeMillis()).apply();
    }
}
