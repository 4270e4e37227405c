package co.s12e.one.v2.features.MainPage;

import android.support.v7.app.ActionBar;

import co.s12e.one.v2.model.FriendRequest;

/**
 * What the main page asks of its feed page (FeedListFragment).
 */
public interface FeedListView {
    void setHost(FeedListHost host);

    void scrollToTopOrSmooth();

    /** Puts the post with this id on top of the feed (null: none) and refreshes. */
    void updateTopPostId(String postId);

    /** Tells the feed which rows show, so it updates only those. */
    void reportScrollOffsets();

    /** Re-reads one post from the store. */
    void updatePost(String postId);

    void reloadFeed();

    /** Shows the friend request on top of the feed (null: the news-feed header). */
    void updateFriendRequest(FriendRequest friendRequest);

    /** Shows the action bar again when the page changes. */
    void configureToolbar(ActionBar actionBar);
}
