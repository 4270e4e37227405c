package co.s12e.one.v2.events;

import co.s12e.one.v2.model.FriendRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending friend requests and invitations the user received, posted by FetchFriendsRequest
 * (an empty list when there are none or the call failed).
 */
public class FriendRequestsEvent {
    public final List<FriendRequest> friendRequests;

    public FriendRequestsEvent(List<FriendRequest> friendRequests) {
        this.friendRequests = friendRequests == null ? new ArrayList<FriendRequest>() : friendRequests;
    }
}
