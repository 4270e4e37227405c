package co.s12e.one.v2.network;

/**
 * The backend request that uploads the address book and fetches the friends it finds. It is
 * posted on the bus or enqueued; its call comes with the backend.
 */
public class FriendsSyncRequest {
}
