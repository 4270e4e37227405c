/*
 * Sends the user's answer to one friend request and mirrors the result locally. The chosen Action
 * supplies the path segment. On success the backend's updated request is parsed, merged with the
 * stored copy for a postponed answer, and saved. For an acceptance the sender is then stored as
 * user and contact, and events tell the screens which answer was given.
 */
package co.s12e.one.tasks;

import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.events.FriendRequestEvent;
import co.s12e.one.v2.events.FriendAddedEvent;
import co.s12e.one.v2.events.FriendRequestAcceptedEvent;
import co.s12e.one.v2.events.FriendRequestSentEvent;
import co.s12e.one.v2.events.FriendRequestCancelledEvent;
import co.s12e.one.v2.events.FriendRequestRejectedEvent;
import co.s12e.one.v2.events.InvitationAcceptedEvent;
import co.s12e.one.v2.events.InvitationDeclinedEvent;
import co.s12e.one.v2.json.FriendRequestJsonConverter;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.FriendRequestStore;
import co.s12e.one.v2.model.UserStore;
import co.s12e.one.v2.network.BackendRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Answers a received friend request or invitation (POST friends/requests/<id>/accept|reject|later)
 * and stores the answered request. Accepting makes the sender a friend (an app contact). Posts
 * FriendRequestAccepted/Rejected/CancelledEvent (plus InvitationAccepted/DeclinedEvent for
 * invitations) and FriendRequestEvent; on failure FriendRequestResultEvent(11).
 */
public class FriendRequestAction extends BackendRequest {
    public enum Action {
        Accept("accept"), Reject("reject"), Later("later");

        final String path;

        Action(String path) {
            this.path = path;
        }
    }

    private final String requestId;
    private final Action action;

    public FriendRequestAction(String requestId, Action action) {
        this.requestId = requestId;
        this.action = action;
    }

    @Override
    protected String getPath() {
        // Request r7 answered with Action.Later gives friends/requests/r7/later.
        return "friends/requests/" + requestId + "/" + action.path;
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // The answer travels in the path only, so the body is an empty object.
        return new JSONObject();
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        // The response must hold a "request" object; getJSONObject throws when it is missing,
        // before anything is stored.
        FriendRequest answered = FriendRequestJsonConverter.fromJson(response.getJSONObject("request"));
        if (action == Action.Later) {
            // A postponed request keeps the stored copy's fields when one exists, falling back to
            // the backend's copy, and takes only the backend's update time.
            FriendRequest stored = FriendRequestStore.get(requestId).toBlocking().first();
            answered = FriendRequest.cloneForClickLaterHandlingButton(stored != null ? stored : answered, answered.updateAt);
        }
        // Saved before any event is posted, so listeners that read the store see the answered
        // state.
        FriendRequestStore.insert(Collections.singletonList(answered)).toBlocking().first();
        // Only SMS and content invitations get the extra invitation events below.
        boolean invitation = answered.type == FriendRequest.TYPE_SMS_INVITATION
                || answered.type == FriendRequest.TYPE_CONTENT_INVITATION;
        EventBus bus = EventBus.getDefault();
        switch (action) {
            case Accept:
                // The response may omit the target user; then only the contact is added.
                if (answered.target != null) {
                    UserStore.addUser(answered.target).toBlocking().first();
                }
                // Skips the insert when the sender is already a friend, so accepting twice adds no
                // duplicate contact.
                if (!FriendRequestRepository.getInstance().isFriend(answered.targetId)) {
                    ContactStore.insertAppContact(answered.targetId, answered.name).toBlocking().first();
                }
                bus.post(new FriendRequestAcceptedEvent(answered));
                bus.post(new FriendAddedEvent(answered.targetId));
                if (invitation) {
                    bus.post(new InvitationAcceptedEvent());
                    // accepting an invitation answers it with the user's own request, which the
                    // new-user screen waits for
                    bus.post(new FriendRequestSentEvent(answered));
                }
                break;
            case Reject:
                bus.post(new FriendRequestRejectedEvent(answered));
                if (invitation) {
                    bus.post(new InvitationDeclinedEvent());
                }
                break;
            case Later:
                bus.post(new FriendRequestCancelledEvent(answered));
                break;
        }
        // Posted after each of the three answers, since the switch covers every Action value.
        bus.post(new FriendRequestEvent());
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        // Every failed answer reports the same result code, whichever action was sent.
        EventBus.getDefault().post(new co.s12e.one.events.FriendRequestResultEvent(11));
    }
}
