package co.s12e.one.v2.events;

import co.s12e.one.v2.model.FriendRequest;

/**
 * A friend request was sent (to a user or a phone number); carries the request as the backend answered it. Posted on the bus.
 */
public class FriendRequestSentEvent {
    public final FriendRequest request;

    public FriendRequestSentEvent(FriendRequest request) {
        this.request = request;
    }
}
