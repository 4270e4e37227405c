package co.s12e.one.notifications;

import co.s12e.one.utils.Analytics;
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
}
