package co.s12e.one.notifications;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.Toast;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.activities.chat.ChatActions;
import co.s12e.one.activities.chat.ChatActivity;
import co.s12e.one.core.config.PreferenceStore;
import co.s12e.one.core.tracking.ActivityTracker;
import co.s12e.one.receiver.FriendRequestActions;
import co.s12e.one.receiver.FriendRequestReceiver;
import co.s12e.one.receiver.VersionCheckReceiver;
import co.s12e.one.utils.IntentUtils;
import co.s12e.one.v2.AnalyticsEvents;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;
import co.s12e.one.v2.features.AppLauncher.NotificationLaunchActivity;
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
    // the id of a friend request's notification, tagged with the request id
    private static final int FRIEND_REQUEST_NOTIFICATION_ID = 3;
    private static final int UPGRADE_NOTIFICATION_ID = 4;
    private static final long UPGRADE_COOLDOWN = 24L * 60 * 60 * 1000;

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
        List<ChatMessage> unread = ChatMessageStore.getUnreadChatMessagesForUser(userId, true).toBlocking().first();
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
        Intent open = new Intent(App.getContext(), NotificationLaunchActivity.class).putExtra(AnalyticsEvents.IntentExtras.PARCELABLE_INTENT,
                new IntentUtils.ParcelableIntent(null, ChatActivity.class).setAction(ChatActions.ACTION_CHAT).putExtra("contactId", userId));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(App.getContext(), CHAT_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(latest.sender.name)
                .setContentText(latest.type == ChatMessage.Type.Text ? latest.body : null)
                .setNumber(unread.size())
                .setWhen(latest.createAt)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(App.getContext(), userId.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT))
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

    /**
     * Shows a friend request's notification with Accept and Later buttons (FriendRequestReceiver,
     * extra relationId); a tap opens the friend requests (AddContactsActivity).
     */
    public static void showFriendRequest(String requestId, String title, String text) {
        Context context = App.getContext();
        Intent open = new Intent(context, NotificationLaunchActivity.class)
                .putExtra(AnalyticsEvents.IntentExtras.PARCELABLE_INTENT,
                        AddContactsActivity.createParcelableIntent(context, "friend_request_notification"));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHAT_CHANNEL_ID)
                .setSmallIcon(R.drawable.gang_ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, requestId.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(0, context.getString(R.string.t_accept), receiverIntent(FriendRequestActions.ACCEPT, requestId))
                .addAction(0, context.getString(R.string.t_later), receiverIntent(FriendRequestActions.LATER, requestId));
        getNotificationManager().notify(requestId, FRIEND_REQUEST_NOTIFICATION_ID, builder.build());
    }

    private static PendingIntent receiverIntent(String action, String requestId) {
        Intent intent = new Intent(App.getContext(), FriendRequestReceiver.class).setAction(action).putExtra("relationId", requestId);
        return PendingIntent.getBroadcast(App.getContext(), requestId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Removes the notification of the friend request with this id. */
    public static void cancel(String id) {
        getNotificationManager().cancel(id, FRIEND_REQUEST_NOTIFICATION_ID);
    }

    /**
     * Shows the upgrade notification with Upgrade now and Ignore buttons (VersionCheckReceiver).
     */
    public static void showUpgrade(String title, String text) {
        Context context = App.getContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHAT_CHANNEL_ID)
                .setSmallIcon(R.drawable.gang_ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(upgradeIntent("co.s12e.one.receiver.VersionCheckReceiver.UPGRADE_NOW"))
                .setDeleteIntent(upgradeIntent("co.s12e.one.receiver.VersionCheckReceiver.ACTION_UPGRADE_IGNORE"))
                .addAction(0, context.getString(R.string.t_upgrade_version_okbtn_force),
                        upgradeIntent("co.s12e.one.receiver.VersionCheckReceiver.UPGRADE_NOW"))
                .addAction(0, context.getString(R.string.t_upgrade_version_nobtn_recomm),
                        upgradeIntent("co.s12e.one.receiver.VersionCheckReceiver.ACTION_UPGRADE_IGNORE"));
        getNotificationManager().notify(UPGRADE_NOTIFICATION_ID, builder.build());
    }

    private static PendingIntent upgradeIntent(String action) {
        return PendingIntent.getBroadcast(App.getContext(), 0,
                VersionCheckReceiver.createUpgradeIntent(App.getContext(), action), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Removes the upgrade notification; it is not shown again for a day (upgrade_cooldown). */
    public static void cancelUpgrade() {
        getNotificationManager().cancel(UPGRADE_NOTIFICATION_ID);
        PreferenceStore.getInstance().putLong("upgrade_cooldown", System.currentTimeMillis() + UPGRADE_COOLDOWN);
    }

    /**
     * Tells the user on the screen that shows, when the app is in front; the system notification
     * does it otherwise.
     */
    public static void show(final String title, final String message) {
        final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, title + "\n" + message, Toast.LENGTH_LONG).show();
                }
            });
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
