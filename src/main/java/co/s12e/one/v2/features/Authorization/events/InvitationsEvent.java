package co.s12e.one.v2.features.Authorization.events;

import java.util.ArrayList;
import java.util.List;

/**
 * The friend recommendations the backend found for the new user (RecommendItems), posted by
 * FetchRecommendationsRequest.
 */
public class InvitationsEvent {
    public final List<Object> invitations;

    public InvitationsEvent(List<?> invitations) {
        this.invitations = new ArrayList<Object>(invitations);
    }
}
