package co.s12e.one.v2.network;

import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.v2.events.FriendRequestsEvent;
import co.s12e.one.v2.json.FriendRequestJsonConverter;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.model.FriendRequestStore;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.model.UserStore;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the friend requests and invitations the user received and has not answered
 * (GET friends/requests?box=received) and the friends (GET friends, each stored as an app
 * contact), stores them and posts the requests as a FriendRequestsEvent; an
 * empty one when the call fails, so whoever waits for it goes on.
 */
public class FetchFriendsRequest extends BackendRequest {
    @Override
    protected String getPath() {
        return "friends/requests?box=received";
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        new BackendRequest() {
            @Override
            protected String getPath() {
                return "friends";
            }

            @Override
            protected void onSuccess(JSONObject response) throws Exception {
                JSONArray friends = response.getJSONArray("friends");
                for (int i = 0; i < friends.length(); i++) {
                    User friend = UserStore.fromJson(friends.getJSONObject(i));
                    UserStore.addUser(friend).toBlocking().first();
                    if (!FriendRequestRepository.getInstance().isFriend(friend.id)) {
                        ContactStore.insertAppContact(friend.id, friend.name).toBlocking().first();
                    }
                }
            }
        }.execute();
        JSONArray array = response.optJSONArray("requests");
        List<FriendRequest> requests = array == null ? new ArrayList<FriendRequest>()
                : FriendRequestJsonConverter.fromJson(array);
        if (!requests.isEmpty()) {
            FriendRequestStore.insert(requests).toBlocking().first();
        }
        EventBus.getDefault().post(new FriendRequestsEvent(requests));
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        EventBus.getDefault().post(new FriendRequestsEvent(new ArrayList<FriendRequest>()));
    }
}
