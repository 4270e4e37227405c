package co.s12e.one.v2.features.Authorization.requests;

import org.json.JSONObject;

/**
 * Has a new verification code sent to the phone by "sms" or "call":
 * REQUEST_PHONE_TOKEN_SUCCESS or INVALID_REQUEST_PHONE_TOKEN.
 */
public class RequestPhoneTokenRequest extends AuthRequest {
    private final String phone;
    private final String via;

    public RequestPhoneTokenRequest(String phone, String via) {
        super("REQUEST_PHONE_TOKEN_SUCCESS", "INVALID_REQUEST_PHONE_TOKEN");
        this.phone = phone;
        this.via = via;
    }

    @Override
    protected String getPath() {
        return "account/phone/code";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("phone", phone).put("via", via);
    }
}
