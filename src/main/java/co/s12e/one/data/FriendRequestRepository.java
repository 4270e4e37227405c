package co.s12e.one.data;

import co.s12e.one.v2.model.AppContact;
import co.s12e.one.v2.model.Contact;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.FriendRequestStore;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.model.UserStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Blocking access to friend requests (FriendRequestStore) and to the contacts and users they
 * name (ContactStore, UserStore).
 */
public class FriendRequestRepository {
    private static final FriendRequestRepository INSTANCE = new FriendRequestRepository();

    public static FriendRequestRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Null when there is neither an app contact nor an address-book contact with this id.
     */
    public Contact getContact(String id) {
        return ContactStore.getContact(id).toBlocking().first();
    }

    /**
     * Null when ids is null or empty.
     */
    public List<AppContact> getAppContacts(String[] ids) {
        return ContactStore.getAppContactsByAppIdList(ids == null ? null : Arrays.asList(ids)).toBlocking().first();
    }

    public User getUser(String id) {
        return UserStore.getUser(id).toBlocking().first();
    }

    public boolean isFriend(String id) {
        return ContactStore.isInappFriend(id).toBlocking().first();
    }

    public FriendRequest getLatestUnread() {
        return FriendRequestStore.getLastPendingFriendRequest().toBlocking().first();
    }

    /**
     * The requests in this state (FriendRequest.STATE_*), grouped by type, newest first in each.
     */
    public List<FriendRequest> getRequests(int state) {
        List<FriendRequest> requests = new ArrayList<FriendRequest>();
        for (int type = FriendRequest.TYPE_INAPP; type <= FriendRequest.TYPE_CONTENT_INVITATION; type++) {
            requests.addAll(FriendRequestStore.getByWhereStateAndType(state, type).toBlocking().first());
        }
        return requests;
    }

    public long getCount(int state) {
        return getRequests(state).size();
    }

    public boolean hasPendingRequest(String contactId) {
        return hasRequest(FriendRequest.STATE_REQUEST_RECEIVED, contactId);
    }

    public boolean isRequestSent(String contactId) {
        return hasRequest(FriendRequest.STATE_REQUEST_SENT, contactId);
    }

    private boolean hasRequest(int state, String targetId) {
        for (FriendRequest request : getRequests(state)) {
            if (targetId.equals(request.targetId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A recommended user (a request in STATE_NORMAL) who was sent a message now has a request sent.
     */
    public void markSent(List<String> targetIds) {
        List<FriendRequest> sent = new ArrayList<FriendRequest>();
        long now = System.currentTimeMillis();
        for (FriendRequest request : getRequests(FriendRequest.STATE_NORMAL)) {
            if (targetIds.contains(request.targetId)) {
                sent.add(new FriendRequest(request.id, request.targetId, request.target, request.type, FriendRequest.STATE_REQUEST_SENT,
                        request.name, request.channel, request.createAt, now, request.laterButtonPressedAt));
            }
        }
        if (!sent.isEmpty()) {
            FriendRequestStore.insert(sent).toBlocking().first();
        }
    }
}
