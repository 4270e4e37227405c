package co.s12e.one.v2.events;

import co.s12e.one.v2.model.FriendRequest;

/**
 * A received friend request was accepted: the two users are friends now. Posted on the bus.
 */
public class FriendRequestAcceptedEvent {
    public final FriendRequest request;

    public FriendRequestAcceptedEvent(FriendRequest request) {
        this.request = request;
    }
}
