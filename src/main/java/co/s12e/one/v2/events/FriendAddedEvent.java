package co.s12e.one.v2.events;

/**
 * Someone became a friend of the user. Carries the friend's user id. Posted on the bus.
 */
public class FriendAddedEvent {
    public final String userId;

    public FriendAddedEvent(String userId) {
        this.userId = userId;
    }
}
