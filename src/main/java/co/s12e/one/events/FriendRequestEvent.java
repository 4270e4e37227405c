package co.s12e.one.events;

/**
 * The user's friend requests changed (one was sent, accepted, declined or put off). Posted on the
 * bus; the notification center reloads on it.
 */
public class FriendRequestEvent {
}
