package co.s12e.one.v2.events;

import co.s12e.one.v2.model.FriendRequest;

/**
 * A received friend request was put off ("later"). Posted on the bus.
 */
public class FriendRequestCancelledEvent {
    public final FriendRequest request;

    public FriendRequestCancelledEvent(FriendRequest request) {
        this.request = request;
    }
}
