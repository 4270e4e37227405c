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
}
