/*
 * Builds FriendRequest objects from JSON, either from one object or from an array in element
 * order. Only "id" is required, since getString throws when it is missing; every other field falls
 * back to a default.
 */
package co.s12e.one.v2.json;

import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.model.UserStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend requests from the backend's REQUEST JSON ({id,targetId,target?:USER,name,type,channel,
 * state,create,update,later}); its type and state codes are FriendRequest's TYPE_* and STATE_*.
 */
public class FriendRequestJsonConverter {
    private FriendRequestJsonConverter() {
    }

    public static FriendRequest fromJson(JSONObject json) throws JSONException {
        JSONObject targetJson = json.optJSONObject("target");
        // The embedded target user is parsed only when the "target" object is present.
        User target = targetJson == null ? null : UserStore.fromJson(targetJson);
        // A missing targetId falls back to the embedded target's id, or to "" when there is no
        // target.
        String targetId = json.optString("targetId", target == null ? "" : target.id);
        String name = json.optString("name", "");
        // An empty or missing name takes the target user's name when a target is present.
        if (name.length() == 0 && target != null) {
            name = target.name;
        }
        return new FriendRequest(json.getString("id"), targetId, target, json.optInt("type", FriendRequest.TYPE_INAPP),
                json.optInt("state", FriendRequest.STATE_NORMAL), name,
                json.optString("channel", FriendRequest.CHANNEL_INAPP), json.optLong("create", 0),
                json.optLong("update", 0), json.optLong("later", 0));
    }

    public static List<FriendRequest> fromJson(JSONArray array) throws JSONException {
        List<FriendRequest> requests = new ArrayList<FriendRequest>();
        for (int i = 0; i < array.length(); i++) {
            // One malformed element throws, and the whole list is abandoned.
            requests.add(fromJson(array.getJSONObject(i)));
        }
        return requests;
    }
}
