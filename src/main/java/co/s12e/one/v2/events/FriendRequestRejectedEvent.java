package co.s12e.one.v2.events;

import co.s12e.one.v2.model.FriendRequest;

/**
 * A received friend request or invitation was declined. Posted on the bus.
 */
public class FriendRequestRejectedEvent {
    public final FriendRequest request;

    public FriendRequestRejectedEvent(FriendRequest request) {
        this.request = request;
    }
}
