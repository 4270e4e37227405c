package co.s12e.one.tasks;

import co.s12e.one.v2.json.UserJsonConverter;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.model.UserStore;
import co.s12e.one.v2.network.BackendRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Changes the user's own profile (POST account/profile {name?,avatar?}) and stores the user the
 * backend answers with. Posts a ProfileUpdateRequest.Result (ok or not).
 */
public class ProfileUpdateRequest extends BackendRequest {
    /** The outcome: the stored user, or null with the backend's message. */
    public static class Result {
        public final User user;
        public final String message;

        Result(User user, String message) {
            this.user = user;
            this.message = message;
        }

        public boolean isSuccess() {
            return user != null;
        }
    }

    private final String name;
    private final String avatar;

    /** Null leaves that part of the profile as it is. */
    public ProfileUpdateRequest(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    protected String getPath() {
        return "account/profile";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        JSONObject body = new JSONObject();
        if (name != null) {
            body.put("name", name);
        }
        if (avatar != null) {
            body.put("avatar", avatar);
        }
        return body;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        User user = UserJsonConverter.fromJson(response.getJSONObject("user"));
        UserStore.addUser(user).e().a();
        EventBus.getDefault().post(new Result(user, null));
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        EventBus.getDefault().post(new Result(null, message));
    }
}
