package co.s12e.one.tasks;

import co.s12e.one.events.FriendRequestEvent;
import co.s12e.one.events.FriendRequestResultEvent;
import co.s12e.one.v2.events.FriendRequestSentEvent;
import co.s12e.one.v2.events.InvitationSentEvent;
import co.s12e.one.v2.json.FriendRequestJsonConverter;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.FriendRequestStore;
import co.s12e.one.v2.network.BackendRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a friend request (POST friends/requests {to,name?}) to a user id, or to a phone number
 * ("+..."), which the backend turns into an SMS invitation. The sent request replaces the stored
 * recommendation for the same person. Posts FriendRequestSentEvent (InvitationSentEvent for a
 * phone), FriendRequestEvent and FriendRequestResultEvent(10); on failure FriendRequestResultEvent(11).
 */
public class SendFriendRequest extends BackendRequest {
    private final String to;
    private final String name;
    private final String replacedRequestId;

    /**
     * @param replacedRequestId the stored request (a recommendation) this one replaces, or null
     */
    public SendFriendRequest(String to, String name, String replacedRequestId) {
        this.to = to;
        this.name = name;
        this.replacedRequestId = replacedRequestId;
    }

    @Override
    protected String getPath() {
        return "friends/requests";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        JSONObject body = new JSONObject();
        body.put("to", to);
        if (name != null) {
            body.put("name", name);
        }
        return body;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        FriendRequest sent = FriendRequestJsonConverter.fromJson(response.getJSONObject("request"));
        if (replacedRequestId != null && !replacedRequestId.equals(sent.id)) {
            List<String> ids = new ArrayList<String>();
            ids.add(replacedRequestId);
            FriendRequestStore.remove(ids).toBlocking().first();
        }
        List<FriendRequest> requests = new ArrayList<FriendRequest>();
        requests.add(sent);
        FriendRequestStore.insert(requests).toBlocking().first();
        EventBus bus = EventBus.getDefault();
        bus.post(new FriendRequestSentEvent(sent));
        if (to.startsWith("+")) {
            bus.post(new InvitationSentEvent(to));
        }
        bus.post(new FriendRequestEvent());
        bus.post(new FriendRequestResultEvent(10));
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        EventBus.getDefault().post(new FriendRequestResultEvent(11));
    }
}
