package co.s12e.one.v2.features.Authorization.requests;

import org.json.JSONObject;

/** Signs in with the account of a Facebook id: SIGN_IN_SUCCESS (session started) or SIGN_IN_FAILURE. */
public class FacebookSignInRequest extends SessionRequest {
    private final String facebookId;

    public FacebookSignInRequest(String facebookId) {
        super("SIGN_IN_SUCCESS", "SIGN_IN_FAILURE");
        this.facebookId = facebookId;
    }

    @Override
    protected String getPath() {
        return "account/facebook/signin";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("facebook_id", facebookId);
    }
}
