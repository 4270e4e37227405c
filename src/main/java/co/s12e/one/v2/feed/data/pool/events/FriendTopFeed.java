package co.s12e.one.v2.feed.data.pool.events;

import co.s12e.one.v2.model.FriendRequest;

/** What the top of the feed shows: its header and the latest friend request, if any. */
public class FriendTopFeed {
    public static class TopFeed {
        /** The header text (null: the default one). */
        public final String header;
        public final FriendRequest friendRequest;

        public TopFeed(String header, FriendRequest friendRequest) {
            this.header = header;
            this.friendRequest = friendRequest;
        }
    }

    public final TopFeed topFeed;

    public FriendTopFeed(TopFeed topFeed) {
        this.topFeed = topFeed;
    }
}
