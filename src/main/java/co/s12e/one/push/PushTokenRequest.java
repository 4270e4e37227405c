package co.s12e.one.push;

import co.s12e.one.v2.network.BackendRequest;

import org.json.JSONObject;

/**
 * Gives the backend the device's push token (POST push/token {token}), so it can push to the
 * signed-in user.
 */
public class PushTokenRequest extends BackendRequest {
    private final String token;

    public PushTokenRequest(String token) {
        this.token = token;
    }

    @Override
    protected String getPath() {
        return "push/token";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("token", token);
    }

    @Override
    protected void onSuccess(JSONObject response) {
    }
}
