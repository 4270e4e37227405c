package co.s12e.one.v2.events;

/**
 * A friend was deleted from the user's contacts. Carries the friend's user id. Posted on the bus.
 */
public class FriendRemovedEvent {
    public final String userId;

    public FriendRemovedEvent(String userId) {
        this.userId = userId;
    }
}
