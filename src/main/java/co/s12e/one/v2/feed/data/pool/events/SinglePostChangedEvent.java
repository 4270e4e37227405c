package co.s12e.one.v2.feed.data.pool.events;

import co.s12e.one.v2.feed.ui.items.FeedItem;

/** One post of the feed has new data (same item, newer content). */
public class SinglePostChangedEvent {
    public final FeedItem post;

    public SinglePostChangedEvent(FeedItem post) {
        this.post = post;
    }
}
