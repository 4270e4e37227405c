package co.s12e.one.v2.features.ActivityCenter;

/**
 * A page of the notification center was loaded (HideFabCallback): whether the list is empty,
 * whether more pages follow, and how many notifications are unread. Posted on the bus.
 */
public class NotesLoadedEvent {
    public final boolean empty;
    public final boolean hasMore;
    public final int unreadCount;

    public NotesLoadedEvent(boolean empty, boolean hasMore, int unreadCount) {
        this.empty = empty;
        this.hasMore = hasMore;
        this.unreadCount = unreadCount;
    }
}
