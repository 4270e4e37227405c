package co.s12e.one.v2.features.Authorization.requests;

import org.json.JSONObject;

/** Is the phone number free? CHECK_PHONE_SUCCESS, or INVALID_PHONE (5 = it has an account). */
public class CheckPhoneRequest extends AuthRequest {
    private final String phone;

    public CheckPhoneRequest(String phone) {
        super("CHECK_PHONE_SUCCESS", "INVALID_PHONE");
        this.phone = phone;
    }

    @Override
    protected String getPath() {
        return "account/phone/check";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("phone", phone);
    }
}
