package co.s12e.one;

/**
 * Chat session work beside ChatService.
 */
public class ChatSessionHelper {

    /**
     * Syncs the app notifications up to the id the chat server announced. The id is recorded as
     * the latest notification id, so the same one is not synced twice. Fetching the notifications
     * from the backend is not done yet: the backend requests are not in the build.
     */
    public static void syncNotifications(long notificationId) {
        AppSettings.getInstance().getSharedPreferences().edit()
                .putLong(AppSettings.KEY_LATEST_NOTIFICATION_ID, notificationId).apply();
    }
}
