package co.s12e.one.v2.features.Authorization.requests;

import org.json.JSONObject;

/**
 * Has an account this Facebook id? CHECK_FACEBOOK_SUCCESS when not (go on to sign up), or
 * INVALID_FACEBOOK (5 = it has one: sign in with it).
 */
public class CheckFacebookRequest extends AuthRequest {
    private final String facebookId;

    public CheckFacebookRequest(String facebookId) {
        super("CHECK_FACEBOOK_SUCCESS", "INVALID_FACEBOOK");
        this.facebookId = facebookId;
    }

    @Override
    protected String getPath() {
        return "account/facebook/check";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("facebook_id", facebookId);
    }
}
