package co.s12e.one.events;

/**
 * The number of unread items (chats and notifications) has changed.
 */
public class UnreadCountEvent {
    public final long count;

    public UnreadCountEvent(long count) {
        this.count = count;
    }
}
