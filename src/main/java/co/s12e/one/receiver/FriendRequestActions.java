package co.s12e.one.receiver;

/**
 * The actions of a friend request notification's buttons, sent to FriendRequestReceiver with the
 * request id in extra "relationId".
 */
public class FriendRequestActions {
    public static final String ACCEPT = "co.s12e.one.receiver.FriendRequestActions.ACCEPT";
    public static final String LATER = "co.s12e.one.receiver.FriendRequestActions.LATER";
}
