package co.s12e.one.v2.features.ActivityCenter;

import co.s12e.one.v2.model.AppNotification;
import co.s12e.one.v2.model.NotificationStore;

/**
 * One row of the notification center: a stored notification, shown by the view type of its
 * category (NoteItemViewTypes). Marking it read also marks the stored one.
 */
public class NoteItem {
    private AppNotification notification;

    public NoteItem(AppNotification notification) {
        this.notification = notification;
    }

    public AppNotification getNotification() {
        return notification;
    }

    public boolean isUnread() {
        return notification.unread;
    }

    public void setUnread(boolean unread) {
        if (unread == notification.unread) {
            return;
        }
        AppNotification n = notification;
        notification = new AppNotification(n.id, n.category, n.type, n.action, n.icon, n.text, n.userId, n.postId,
                n.createAt, n.updateAt, n.expiration, n.expireAt, n.extras, n.reference, unread, n.refers);
        if (!unread) {
            NotificationStore.markAppNotificationAsRead(String.valueOf(n.id), NotificationStore.APP_NOTIFICATION_FILTER_ID)
                    .subscribe();
        }
    }

    public int getViewType() {
        return NoteItemViewTypes.viewTypeOf(notification);
    }
}
