/*
 * Each button queues a FriendRequestAction with the request's id and Accept, Reject or Later,
 * records an analytics event, then tells the listener. The listener gets no result from the queued
 * request, so it reacts to the tap, not to the backend's answer.
 */
package co.s12e.one.v2.features.AddContacts;

import android.view.View;

import co.s12e.one.tasks.FriendRequestAction;
import co.s12e.one.v2.model.FriendRequest;

/**
 * A friend request the user received: accept, decline or put off ("later").
 */
public class ReceivedRequestCard extends FriendRequestCard {
    public interface ReceivedRequestCardListener extends FriendRequestCardListener {
        void onAcceptRequest(FriendRequest friendRequest);

        void onRejectRequest(FriendRequest friendRequest);

        void onIgnoreRequest(FriendRequest friendRequest);
    }

    private final ReceivedRequestCardListener listener;

    public ReceivedRequestCard(FriendRequest request, ReceivedRequestCardListener listener) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected FriendRequestCardListener getListener() {
        // Returned to the base class, which calls it for profile taps.
        return listener;
    }

    public void onAcceptClick(View view) {
        enqueue(new FriendRequestAction(request.id, FriendRequestAction.Action.Accept));
        track("add_contacts.friend_request.accept");
        listener.onAcceptRequest(request);
    }

    public void onRejectClick(View view) {
        enqueue(new FriendRequestAction(request.id, FriendRequestAction.Action.Reject));
        track("add_contacts.friend_request.reject");
        listener.onRejectRequest(request);
    }

    public void onIgnoreClick(View view) {
        // Later puts the request off rather than answering it.
        enqueue(new FriendRequestAction(request.id, FriendRequestAction.Action.Later));
        track("add_contacts.friend_request.later");
        listener.onIgnoreRequest(request);
    }
}
