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

    /** Sign-out: the account's notification sync points and chat drafts go; the device's settings stay. */
    public void clearAccountState() {
        SharedPreferences.Editor editor = prefs.edit().remove(KEY_LATEST_NOTIFICATION_ID).remove(co.s12e.one.tasks.NotificationSyncRequest.KEY_SYNCED_ID);
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("chat_draft_")) {
                editor.remove(key);
            }
        }
        editor.apply();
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

    /** The soft keyboard's last measured height (px), 0 before it was measured. */
    public int getKeyboardHeight() {
        return prefs.getInt("keyboard_height", 0);
    }

    public void setKeyboardHeight(int height) {
        prefs.edit().putInt("keyboard_height", height).apply();
    }

    /** The unsent text typed in the chat, "" when none. */
    public String getDraft(String chatId) {
        return prefs.getString("chat_draft_" + chatId, "");
    }

    public void setDraft(String chatId, String draft) {
        prefs.edit().putString("chat_draft_" + chatId, draft).apply();
    }

    /** The user went to add contacts (from the recipient picker); remembers when. */
    public void markAddContactsOpened() {
        prefs.edit().putLong("add_contacts_opened_at", System.currentTimeMillis()).apply();
    }

    /** A visit of the recipient picker (MFS) begins. */
    public void startMfsSession() {
        prefs.edit().putLong("mfs_session_started_at", System.currentTimeMillis()).apply();
    }

    /** True while a visit of the recipient picker (MFS) is open (between start and end). */
    public boolean isMfsEnabled() {
        return prefs.getLong("mfs_session_started_at", 0) > 0;
    }

    /** The recipient picker is left: reports how long the visit lasted. */
    public void endMfsSession() {
        long startedAt = prefs.getLong("mfs_session_started_at", 0);
        if (startedAt > 0) {
            java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
            params.put("duration", String.valueOf(System.currentTimeMillis() - startedAt));
            co.s12e.one.utils.Analytics.getInstance().track("mfs.session", params, false);
            prefs.edit().remove("mfs_session_started_at").apply();
        }
    }

    /** Whether the app may use the device's location (Settings > Location); on by default. */
    public boolean isLocationEnabled() {
        return prefs.getBoolean("location_enabled", true);
    }

    public void setLocationEnabled(boolean enabled) {
        prefs.edit().putBoolean("location_enabled", enabled).apply();
    }

    /** Whether notifications are shown (Settings > Notifications); on by default. */
    public boolean isNotificationEnabled() {
        return prefs.getBoolean("notification_enabled", true);
    }

    public void setNotificationEnabled(boolean enabled) {
        prefs.edit().putBoolean("notification_enabled", enabled).apply();
    }

    /** Whether a notification plays a sound; on by default. */
    public boolean isSoundEnabled() {
        return prefs.getBoolean("sound_enabled", true);
    }

    public void setSoundEnabled(boolean enabled) {
        prefs.edit().putBoolean("sound_enabled", enabled).apply();
    }

    /** Whether a notification vibrates; on by default. */
    public boolean isVibrationEnabled() {
        return prefs.getBoolean("vibration_enabled", true);
    }

    public void setVibrationEnabled(boolean enabled) {
        prefs.edit().putBoolean("vibration_enabled", enabled).apply();
    }

    /** Whether the landing screen shows its intro pages before the sign-in page (on unless set). */
    public boolean isAuthorizationEnabled() {
        return prefs.getBoolean("authorization_enabled", true);
    }

    /** Whether the user must sign in again (set false once signed in). */
    public void setNeedsSignIn(boolean needsSignIn) {
        prefs.edit().putBoolean("needs_sign_in", needsSignIn).apply();
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean("first_launch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean("first_launch", firstLaunch).apply();
    }

    /** When the user started signing up (ms). */
    public void setSignUpTime(long time) {
        prefs.edit().putLong("sign_up_time", time).apply();
    }

    public long getSignUpTime() {
        return prefs.getLong("sign_up_time", 0);
    }
}
