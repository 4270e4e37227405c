package co.s12e.one.v2.features.FTUE;

import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.model.FriendRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides when the new-user screen is done on its own: once it has shown invitations and none is
 * left to answer (or there were none at all), the listener is told to continue.
 */
public class NewUserActionsPresenter {
    public interface ContinueListener {
        void onContinue();
    }

    private final ContinueListener listener;
    private List<FriendRequest> invitations = new ArrayList<>();
    private boolean continued;
    /** Injected by the activity's component. */
    protected Analytics analytics;

    public NewUserActionsPresenter(ContinueListener listener) {
        this.listener = listener;
    }

    public List<FriendRequest> getInvitations() {
        return invitations;
    }

    /** The invitations still unanswered; with none the screen continues, once. */
    public void setInvitations(List<FriendRequest> invitations) {
        this.invitations = invitations == null ? new ArrayList<FriendRequest>() : invitations;
        if (this.invitations.isEmpty() && !continued) {
            continued = true;
            listener.onContinue();
        }
    }
}
