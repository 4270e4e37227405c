package co.s12e.one.v2.feed.data.pool.events;

/** Asks the feed to show this post the next time it comes back. */
public class ShowSinglePostEvent {
    public final String postId;

    public ShowSinglePostEvent(String postId) {
        this.postId = postId;
    }
}
