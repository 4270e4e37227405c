package co.s12e.one.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.managers.NotificationCenter;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.AppLauncher.NotificationLaunchActivity;
import co.s12e.one.v2.features.ContentDetail.ContentDetailActivity;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.ChatMessageSendFailureInfo;

import java.util.HashMap;

/**
 * Tracks chat events through Analytics.
 */
public class ChatEventTracker {
    private static final ChatEventTracker INSTANCE = new ChatEventTracker();
    // the id of a notification about a content, tagged with the content id
    private static final int CONTENT_NOTIFICATION_ID = 2;

    public static ChatEventTracker getInstance() {
        return INSTANCE;
    }

    /**
     * A chat message that could not be sent.
     */
    public void trackSendFailure(ChatMessageSendFailureInfo info) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("message_id", info.chatMessageId);
        params.put("sender", info.authorId);
        params.put("context_id", info.contextId);
        params.put("message_type", ChatMessage.getTypeString(info.type));
        Analytics.getInstance().track("message.send_failure", params, false);
    }

    /**
     * The chat's messages changed (some may be gone): its notification shows what is left.
     */
    public void clearChat(String chatId) {
        ContactManager.refresh(chatId, false);
    }

    /**
     * The content is gone or expired: a notification about it is removed.
     */
    public void clearContent(String contentId) {
        android.app.NotificationManager manager = (android.app.NotificationManager) co.s12e.one.App.getContext()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(contentId, CONTENT_NOTIFICATION_ID);
        }
    }

    /**
     * The out-of-app poll was answered, muted or is gone: a notification about it is removed.
     */
    public void removePoll(String pollId) {
        clearContent(pollId);
    }

    /** The content of a notification is gone or expired: its notification goes. */
    public void onContentExpired(String contentId) {
        clearContent(contentId);
    }

    /** Reminds the user of a poll that ends soon and that they have not answered. */
    public void trackExpiringPoll(Content content, User user) {
        notifyPoll(content, App.getContext().getString(R.string.sn_unanwered_expiring_poll_message,
                user.name, content.author.name, content.getPollData().question), "system_notification.expiring_poll");
    }

    /** Reminds the user of a poll they have not answered. */
    public void trackUnansweredPoll(Content content) {
        User user = App.getInstance().getCurrentUser();
        notifyPoll(content, App.getContext().getString(R.string.sn_unanswered_poll_message,
                user == null ? "" : user.name, content.author.name), "system_notification.unanswered_poll");
    }

    /** The poll's notification (tagged with the content id); a tap opens the poll. */
    private void notifyPoll(Content content, String text, String event) {
        Context context = App.getContext();
        Intent open = new Intent(context, NotificationLaunchActivity.class);
        ContentDetailActivity.putDetailExtras(open, content.id, "notification", null, null, null, "notification", null);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(NotificationCenter.CHANNEL_ID) == null) {
            manager.createNotificationChannel(new android.app.NotificationChannel(NotificationCenter.CHANNEL_ID,
                    "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(content.id, CONTENT_NOTIFICATION_ID, new NotificationCompat.Builder(context, NotificationCenter.CHANNEL_ID)
                .setSmallIcon(R.drawable.gang_ic_launcher)
                .setContentTitle(content.getPollData().question)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, content.id.hashCode(), open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content_id", content.id);
        Analytics.getInstance().track(event, params, false);
    }
}
