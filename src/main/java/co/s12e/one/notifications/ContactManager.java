package co.s12e.one.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.ChatMessageStore;

import co.s12e.one.events.ChatMessageIdsEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The system notifications of the chat conversations: one per contact with unread messages,
 * tagged with the contact's user id.
 */
public class ContactManager {
    private static final String CHAT_CHANNEL_ID = "chat";
    private static final int CONVERSATION_NOTIFICATION_ID = 1;

    /** The kind of notification a screen was opened from; toString is the backend's note type. */
    public enum NoteType {
        TARGETED_FEED("targeted_feed"), FRIENDS_VOTE("friends_vote"), NEW_COMMENT("new_comment"),
        NEW_OPEN_COMMENT("new_open_comment"), COMMENT_DELETED("comment_deleted");

        private final String type;

        NoteType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    /**
     * Shows the unread messages from the user in the conversation's notification, or removes it
     * when none is left. alert (a message just arrived) makes a new notification sound and vibrate,
     * and the unread ids (newest first) go out as a ChatMessageIdsEvent, so the chat list and an
     * open conversation reload.
     */
    public static void refresh(String userId, boolean alert) {
        List<ChatMessage> unread = ChatMessageStore.getUnreadChatMessagesForUser(userId, true).e().a();
        List<String> ids = new ArrayList<String>();
        for (ChatMessage message : unread) {
            ids.add(message.id);
        }
        if (alert && !ids.isEmpty()) {
            EventBus.getDefault().post(new ChatMessageIdsEvent(ids));
        }
        if (unread.isEmpty()) {
            getNotificationManager().cancel(userId, CONVERSATION_NOTIFICATION_ID);
            return;
        }

        // newest first
        ChatMessage latest = unread.get(0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getContext(), CHAT_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(latest.sender.name)
                .setContentText(latest.type == ChatMessage.Type.Text ? latest.body : null)
                .setNumber(unread.size())
                .setWhen(latest.createAt)
                .setAutoCancel(true)
                .setOnlyAlertOnce(!alert)
                .setDefaults(alert ? NotificationCompat.DEFAULT_ALL : 0);
        getNotificationManager().notify(userId, CONVERSATION_NOTIFICATION_ID, builder.build());
    }

    /**
     * A conversation marked read loses its notification; one marked unread shows it again
     * without alert.
     */
    public static void setUnread(String userId, boolean unread) {
        if (unread) {
            refresh(userId, false);
        } else {
            getNotificationManager().cancel(userId, CONVERSATION_NOTIFICATION_ID);
        }
    }

    private static NotificationManager getNotificationManager() {
        Context context = App.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHAT_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        return manager;
    }
}
