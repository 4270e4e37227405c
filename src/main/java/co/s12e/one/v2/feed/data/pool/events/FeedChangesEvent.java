package co.s12e.one.v2.feed.data.pool.events;

/**
 * The feed list has changed: how many posts it has, whether a load is running or more can be
 * loaded, and the position to scroll to (-1: none).
 */
public class FeedChangesEvent {
    public final int postCount;
    public final boolean loading;
    public final boolean hasMore;
    public final int scrollToPosition;

    public FeedChangesEvent(int postCount, boolean loading, boolean hasMore, int scrollToPosition) {
        this.postCount = postCount;
        this.loading = loading;
        this.hasMore = hasMore;
        this.scrollToPosition = scrollToPosition;
    }
}
