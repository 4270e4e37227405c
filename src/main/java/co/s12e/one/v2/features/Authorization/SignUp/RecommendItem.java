package co.s12e.one.v2.features.Authorization.SignUp;

import co.s12e.one.App;
import co.s12e.one.tasks.FriendRequestAction;
import co.s12e.one.tasks.SendFriendRequest;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.model.AddressBookInvitation;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.User;

import java.util.HashMap;

/**
 * One person the new user may add: someone who sent a friend request (added by accepting it), an
 * app user the backend recommends (added by a friend request) or an address book contact without
 * the app (added by an SMS invitation).
 */
public class RecommendItem {
    public final FriendRequest request;
    public final User user;
    public final AddressBookInvitation invitation;
    /** How the app knows the person: "request", the recommendation's channel, or "address_book". */
    public final String channel;
    private boolean added;

    public RecommendItem(FriendRequest request) {
        this(request, null, null, "request");
    }

    public RecommendItem(User user, String channel) {
        this(null, user, null, channel);
    }

    public RecommendItem(AddressBookInvitation invitation) {
        this(null, null, invitation, "address_book");
    }

    private RecommendItem(FriendRequest request, User user, AddressBookInvitation invitation, String channel) {
        this.request = request;
        this.user = user;
        this.invitation = invitation;
        this.channel = channel;
    }

    public String getName() {
        if (request != null) {
            return request.target != null && request.target.name != null && request.target.name.length() > 0
                    ? request.target.name : request.name;
        }
        if (user != null) {
            return user.name != null && user.name.length() > 0 ? user.name : user.userId;
        }
        return invitation.contactName;
    }

    /** The id of the person (user id, or phone number for a contact), for telling items apart. */
    public String getKey() {
        if (request != null) {
            return request.targetId;
        }
        if (user != null) {
            return user.id;
        }
        return invitation.phoneNumber;
    }

    public boolean isAdded() {
        return added;
    }

    /**
     * Queues the call that adds the person, once.
     *
     * @param single true when the user added this one person, false for "add all"
     */
    public void addFriend(boolean single) {
        if (added) {
            return;
        }
        added = true;
        if (request != null) {
            App.getInstance().getRequestQueue().enqueue(new FriendRequestAction(request.id, FriendRequestAction.Action.Accept));
        } else if (user != null) {
            App.getInstance().getRequestQueue().enqueue(new SendFriendRequest(user.id, null, null));
        } else {
            App.getInstance().getRequestQueue().enqueue(new SendFriendRequest(invitation.phoneNumber, invitation.contactName, null));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("channel", channel);
        params.put("single", Analytics.toFlag(single));
        Analytics.getInstance().track("sign_up.friend_recommendation.add", params, false);
    }
}
