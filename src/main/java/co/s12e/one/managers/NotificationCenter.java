package co.s12e.one.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.v2.model.NotificationStore;

/**
 * The app's notifications: how many of the stored ones (the notification center's) are unread,
 * and showing a system notification when the user allows notifications (Settings), with sound
 * and vibration as set there.
 */
public class NotificationCenter {
    public static final String CHANNEL_ID = "app_notifications";
    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private int nextId = 1;

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    public boolean hasUnread() {
        return getUnreadCount(null) > 0L;
    }

    /** Unread notifications with this action (AppNotification.ACTION_*), or of any when null. Waits for the store. */
    public long getUnreadCount(String action) {
        Long count = NotificationStore.getAppNotificationCount(action, true).toBlocking().first();
        return count == null ? 0L : count;
    }

    /**
     * Shows the notification unless notifications are off; returns its id, or 0 when not shown.
     */
    public int show(Notification notification) {
        AppSettings settings = AppSettings.getInstance();
        if (!settings.isNotificationEnabled()) {
            return 0;
        }
        notification.defaults = 0;
        if (settings.isSoundEnabled()) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (settings.isVibrationEnabled()) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id;
        synchronized (this) {
            id = nextId++;
        }
        manager.notify(id, notification);
        return id;
    }
}
