/*
 * Value holder for a message whose send failed, carrying its id, author, context and type. One
 * constructor reads these from a RealmChatMessage, mapping its int type through Type.fromInt, so
 * unlisted codes become UNKNOWN; the other constructor takes the values directly.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.data.RealmChatMessage;

public class ChatMessageSendFailureInfo {
    public final String chatMessageId;
    public final String authorId;
    public final String contextId;
    public final ChatMessage.Type type;

    public ChatMessageSendFailureInfo(RealmChatMessage msg) {
        chatMessageId = msg.getId();
        authorId = msg.getSender().getId();
        contextId = msg.getContextId();
        type = ChatMessage.Type.fromInt(msg.getType());
    }

    public ChatMessageSendFailureInfo(String chatMessageId, String authorId, String contextId, ChatMessage.Type type) {
        this.chatMessageId = chatMessageId;
        this.authorId = authorId;
        this.contextId = contextId;
        this.type = type;
    }
}
