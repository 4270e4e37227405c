/*
 * Removes a friend on the backend and, only after the call succeeds, from the local contacts, then
 * tells the screens. The request carries just the friend's user id: getPath and getBody describe
 * the call, and onSuccess or onFailure report how it went.
 */
package co.s12e.one.tasks;

import co.s12e.one.events.ContactActionResultEvent;
import co.s12e.one.v2.events.FriendRemovedEvent;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.network.BackendRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Deletes a friend (POST friends/remove {user_id}) and the stored app contact. Posts
 * FriendRemovedEvent and ContactActionResultEvent(0); on failure ContactActionResultEvent(-1).
 */
public class ContactDeleteEvent extends BackendRequest {
    private final String userId;

    public ContactDeleteEvent(String userId) {
        this.userId = userId;
    }

    @Override
    protected String getPath() {
        return "friends/remove";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        JSONObject body = new JSONObject();
        body.put("user_id", userId);
        return body;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        // Blocks until the stored contact is gone, so listeners of the two events below already
        // see a contact list without this friend.
        ContactStore.removeAppContact(userId).toBlocking().first();
        EventBus.getDefault().post(new FriendRemovedEvent(userId));
        EventBus.getDefault().post(new ContactActionResultEvent(0));
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        EventBus.getDefault().post(new ContactActionResultEvent(-1));
    }
}
