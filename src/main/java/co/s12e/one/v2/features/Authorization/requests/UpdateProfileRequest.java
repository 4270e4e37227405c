/*
 * Sends only the profile fields given, each through putIfPresent, to account/profile. Its own
 * handle replaces the base class's and stores the user the backend returns. Unlike SessionRequest,
 * it leaves the session, token and chat settings untouched.
 */
package co.s12e.one.v2.features.Authorization.requests;

import co.s12e.one.v2.model.UserStore;

import org.json.JSONObject;

/**
 * Sends the signed-in user's profile (the fields given) and stores the user the backend returns:
 * SET_PROFILE_SUCCESS or INVALID_PROFILE.
 */
public class UpdateProfileRequest extends AuthRequest {
    private final String name;
    private final String avatar;
    private final String gender;
    private final String birthday;
    private final String email;

    public UpdateProfileRequest(String name, String avatar, String gender, String birthday, String email) {
        super("SET_PROFILE_SUCCESS", "INVALID_PROFILE");
        this.name = name;
        this.avatar = avatar;
        this.gender = gender;
        this.birthday = birthday;
        this.email = email;
    }

    @Override
    protected String getPath() {
        return "account/profile";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        JSONObject body = new JSONObject();
        putIfPresent(body, "name", name);
        putIfPresent(body, "avatar", avatar);
        putIfPresent(body, "gender", gender);
        putIfPresent(body, "birthday", birthday);
        putIfPresent(body, "email", email);
        return body;
    }

    @Override
    protected void handle(JSONObject response) throws Exception {
        // toBlocking().first() waits for the store write, so the updated user is saved before
        // handle returns. An answer without a "user" object makes getJSONObject throw.
        UserStore.addUser(UserStore.fromJson(response.getJSONObject("user"))).toBlocking().first();
    }
}
