package co.s12e.one.v2.features.Authorization.requests;

import org.json.JSONObject;

/**
 * Signs in with phone and password: SIGN_IN_SUCCESS (session started) or SIGN_IN_FAILURE
 * (4 = wrong password, 6 = no account).
 */
public class SignInRequest extends SessionRequest {
    private final String phone;
    private final String password;

    public SignInRequest(String phone, String password) {
        super("SIGN_IN_SUCCESS", "SIGN_IN_FAILURE");
        this.phone = phone;
        this.password = password;
    }

    @Override
    protected String getPath() {
        return "account/signin";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("phone", phone).put("password", password == null ? "" : password);
    }
}
