package co.s12e.one.v2.features.Authorization.requests;

import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.v2.features.Authorization.SignUp.RecommendItem;
import co.s12e.one.v2.features.Authorization.events.InvitationsEvent;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.FriendRequestStore;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.model.UserStore;
import co.s12e.one.v2.network.BackendRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the app users the backend recommends as friends (people in the user's address book,
 * GET friends/recommendations), stores them as recommendations in place of the add-contacts hub's
 * normal requests (those sent to people not yet friends and not recommended again stay) and posts
 * them as RecommendItems in an InvitationsEvent.
 */
public class FetchRecommendationsRequest extends BackendRequest {
    @Override
    protected String getPath() {
        return "friends/recommendations";
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        List<RecommendItem> items = new ArrayList<RecommendItem>();
        List<FriendRequest> stored = new ArrayList<FriendRequest>();
        List<String> recommended = new ArrayList<String>();
        JSONArray array = response.optJSONArray("recommendations");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            User user = UserStore.fromJson(entry.getJSONObject("user"));
            recommended.add(user.id);
            items.add(new RecommendItem(user, entry.optString("channel", "phone")));
            stored.add(FriendRequest.buildForFriendRecommendation(user, System.currentTimeMillis(), "phone".equals(entry.optString("channel", "phone"))));
        }
        List<String> dropped = new ArrayList<String>();
        for (FriendRequest old : FriendRequestStore.normalFriendRequests().toBlocking().first()) {
            // a request sent to someone not yet a friend stays until it is answered (the backend
            // recommends the person again only once it was refused)
            if (old.state != FriendRequest.STATE_REQUEST_SENT || FriendRequestRepository.getInstance().isFriend(old.targetId)
                    || recommended.contains(old.targetId)) {
                dropped.add(old.id);
            }
        }
        if (!dropped.isEmpty()) {
            FriendRequestStore.remove(dropped).toBlocking().first();
        }
        FriendRequestStore.insert(stored).toBlocking().first();
        EventBus.getDefault().post(new InvitationsEvent(items));
    }
}
