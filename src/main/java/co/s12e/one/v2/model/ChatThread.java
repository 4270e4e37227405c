/*
 * Immutable summary of one chat thread: its id, context, last message, unsaved draft text,
 * timestamp, unread count and error and warning flags, all final and set only by the constructor.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.util.ObjectEquality;

public class ChatThread {

    public final String id;

    public final ChatContext chatContext;

    public final ChatMessage lastChatMessage;

    public final String draft;

    public final long timestamp;

    public final long unread;

    public final boolean errorFlag, warningFlag;

    public ChatThread(String id, ChatContext chatContext, ChatMessage lastChatMessage, String draft, long timestamp, long unread, boolean errorFlag, boolean warningFlag) {
        this.id = id;
        this.chatContext = chatContext;
        this.lastChatMessage = lastChatMessage;
        this.draft = draft;
        this.timestamp = timestamp;
        this.unread = unread;
        this.errorFlag = errorFlag;
        this.warningFlag = warningFlag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChatThread that = (ChatThread) o;
        // Two threads are equal only when all eight fields match, so a change to any one of them,
        // even the draft text or the timestamp, makes the threads compare as different.
        return ObjectEquality.equal(that.id, id) && ObjectEquality.equal(that.chatContext, chatContext) && ObjectEquality.equal(that.lastChatMessage, lastChatMessage) && that.unread == unread && that.errorFlag == errorFlag && that.warningFlag == warningFlag && ObjectEquality.equal(that.draft, draft) && that.timestamp == timestamp;
    }
}
