package co.s12e.one;

/**
 * Chat session work beside ChatService.
 */
public class ChatSessionHelper {
    private static volatile long activeSession = -1L;

    /**
     * The chat session on screen (-1: none), so its messages need no notification badge.
     */
    public static void setActiveSession(long sessionId) {
        activeSession = sessionId;
    }

    public static long getActiveSession() {
        return activeSession;
    }

    /**
     * Syncs the app notifications up to the id the chat server announced. The id is recorded as
     * the latest notification id, so the same one is not synced twice; the notifications are
     * fetched from the backend on the request queue (NotificationSyncRequest).
     */
    public static void syncNotifications(long notificationId) {
        AppSettings.getInstance().getSharedPreferences().edit()
                .putLong(AppSettings.KEY_LATEST_NOTIFICATION_ID, notificationId).apply();
        App.getInstance().getRequestQueue().enqueue(new co.s12e.one.tasks.NotificationSyncRequest());
    }
}
