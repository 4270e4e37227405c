package co.s12e.one.v2.network;

import co.s12e.one.v2.events.FriendRequestsEvent;
import co.s12e.one.v2.json.FriendRequestJsonConverter;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.FriendRequestStore;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the friend requests and invitations the user received and has not answered
 * (GET friends/requests?box=received), stores them and posts them as a FriendRequestsEvent; an
 * empty one when the call fails, so whoever waits for it goes on.
 */
public class FetchFriendsRequest extends BackendRequest {
    @Override
    protected String getPath() {
        return "friends/requests?box=received";
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        JSONArray array = response.optJSONArray("requests");
        List<FriendRequest> requests = array == null ? new ArrayList<FriendRequest>()
                : FriendRequestJsonConverter.fromJson(array);
        if (!requests.isEmpty()) {
            FriendRequestStore.insert(requests).e().a();
        }
        EventBus.getDefault().post(new FriendRequestsEvent(requests));
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        EventBus.getDefault().post(new FriendRequestsEvent(new ArrayList<FriendRequest>()));
    }
}
