package co.s12e.one.events;

/**
 * The result of sending a friend request from a profile: 10 sent, 11 failed. Posted on the bus.
 */
public class FriendRequestResultEvent {
    private final int name;

    public FriendRequestResultEvent(int name) {
        this.name = name;
    }

    /** The result code. */
    public int getName() {
        return name;
    }
}
