package co.s12e.one.v2.features.Authorization.requests;

import org.json.JSONObject;

/**
 * Checks the verification code sent to the phone: CHECK_PHONE_TOKEN_SUCCESS, or
 * INVALID_PHONE_TOKEN (1 = wrong or expired, with the message to show).
 */
public class VerifyPhoneTokenRequest extends AuthRequest {
    private final String phone;
    private final String code;

    public VerifyPhoneTokenRequest(String phone, String code) {
        super("CHECK_PHONE_TOKEN_SUCCESS", "INVALID_PHONE_TOKEN");
        this.phone = phone;
        this.code = code;
    }

    @Override
    protected String getPath() {
        return "account/phone/verify";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("phone", phone).put("code", code == null ? "" : code);
    }
}
