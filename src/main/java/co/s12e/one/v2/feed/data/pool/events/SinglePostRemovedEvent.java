package co.s12e.one.v2.feed.data.pool.events;

import co.s12e.one.v2.feed.ui.items.FeedItem;

/**
 * One post is about to leave the feed (deleted or expired); the list still holds it while this
 * is delivered, so its position can be found, and drops it right after.
 */
public class SinglePostRemovedEvent {
    public final FeedItem post;

    public SinglePostRemovedEvent(FeedItem post) {
        this.post = post;
    }
}
