package co.s12e.one.v2.features.AddContacts;

import android.view.View;

import co.s12e.one.tasks.FriendRequestAction;
import co.s12e.one.v2.model.AddressBookInvitation;
import co.s12e.one.v2.model.FriendRequest;

/**
 * An invitation the user received (an SMS invitation or a content shared with the user before
 * sign-up): accepting it makes the sender a friend, declining rejects it.
 */
public class InvitationCard extends FriendRequestCard {
    /**
     * Told after the card answered the invitation. Every method has a default, so a screen listens
     * only to what it needs; replaceInvitation is for screens that also list address-book
     * invitations.
     */
    public interface InvitationActionListener {
        default void onInvitationAccept(FriendRequest request) {
        }

        default void onInvitationDecline(FriendRequest request) {
        }

        default void replaceInvitation(AddressBookInvitation oldInvitation, AddressBookInvitation newInvitation) {
        }
    }

    private final InvitationActionListener listener;

    public InvitationCard(FriendRequest request, InvitationActionListener listener) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected FriendRequestCardListener getListener() {
        return listener instanceof FriendRequestCardListener ? (FriendRequestCardListener) listener : NO_PROFILE;
    }

    private static final FriendRequestCardListener NO_PROFILE = new FriendRequestCardListener() {
        @Override
        public void onProfileClick(FriendRequest friendRequest) {
            // a screen that only answers invitations opens no profile
        }
    };

    /** True for an invitation that came with a content (type 4), false for an SMS one (type 3). */
    public boolean isContentInvitation() {
        return request.type == FriendRequest.TYPE_CONTENT_INVITATION;
    }

    public void onAcceptClick(View view) {
        enqueue(new FriendRequestAction(request.id, FriendRequestAction.Action.Accept));
        track("invitation.accept");
        listener.onInvitationAccept(request);
    }

    public void onDeclineClick(View view) {
        enqueue(new FriendRequestAction(request.id, FriendRequestAction.Action.Reject));
        track("invitation.decline");
        listener.onInvitationDecline(request);
    }
}
