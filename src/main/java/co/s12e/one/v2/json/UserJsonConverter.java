/*
 * Writes a User as the backend's JSON object and reads users back by delegating to
 * UserStore.fromJson. toJson writes "" in place of null strings and Unknown in place of a null
 * gender. Birth, location and associates entries are written only when they hold a value.
 */
package co.s12e.one.v2.json;

import co.s12e.one.v2.model.User;
import co.s12e.one.v2.model.UserStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Users to and from the backend's USER JSON ({id,userid,name,gender,icon_big,avatar,birth?,email,
 * registry,invited_times,invites_sent_num,associates}); what toJson writes, fromJson reads back.
 */
public class UserJsonConverter {
    private UserJsonConverter() {
    }

    public static JSONObject toJson(User user) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", user.id);
            json.put("userid", user.userId == null ? "" : user.userId);
            json.put("name", user.name == null ? "" : user.name);
            json.put("gender", (user.gender == null ? User.Gender.Unknown : user.gender).stringValue());
            // The same avatar address is written under both "icon_big" and "avatar".
            json.put("icon_big", user.avatar == null ? "" : user.avatar);
            json.put("avatar", user.avatar == null ? "" : user.avatar);
            json.put("email", user.email == null ? "" : user.email);
            json.put("registry", user.registry);
            json.put("invited_times", user.invitedTimes);
            json.put("invites_sent_num", user.invitesSentNum);
            // A birthday of 0 means none, so "birth" is omitted; otherwise it is formatted as a
            // day in the device's default time zone.
            if (user.birthday != 0) {
                json.put("birth", new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.birthday)));
            }
            // A NaN coordinate means unknown, and org.json's put rejects non-finite doubles, so
            // both coordinates are written only when both are numbers.
            if (!Double.isNaN(user.latitude) && !Double.isNaN(user.longitude)) {
                json.put("latitude", user.latitude);
                json.put("longitude", user.longitude);
            }
            // "associates" is always written, empty if need be, as "phone:" or "facebook:"
            // strings, with missing or empty values skipped.
            JSONArray associates = new JSONArray();
            if (user.phoneNumber != null && user.phoneNumber.length() > 0) {
                associates.put("phone:" + user.phoneNumber);
            }
            if (user.facebook != null && user.facebook.length() > 0) {
                associates.put("facebook:" + user.facebook);
            }
            json.put("associates", associates);
        } catch (JSONException e) {
            // The checked exception is rethrown unchecked, so callers of toJson need not declare
            // it.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Reading is done entirely by UserStore, so the fields it reads back are whatever that parser
     * accepts.
     */
    public static User fromJson(JSONObject json) throws JSONException {
        return UserStore.fromJson(json);
    }

    public static List<User> fromJson(JSONArray array) throws JSONException {
        List<User> users = new ArrayList<User>();
        for (int i = 0; i < array.length(); i++) {
            // One malformed element throws, and no partial list is returned.
            users.add(UserStore.fromJson(array.getJSONObject(i)));
        }
        return users;
    }
}
