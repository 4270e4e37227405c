/*
 * Builds the JSON for the password reset call from three values fixed at construction. The base
 * class it extends posts it and reports one of the two result names given to super.
 */
package co.s12e.one.v2.features.Authorization.requests;

import org.json.JSONObject;

/** Sets a new password with the code sent to the phone: RESET_PASSWORD_SUCCESS or INVALID_RESET_PASSWORD. */
public class ResetPasswordRequest extends AuthRequest {
    private final String phone;
    private final String code;
    private final String password;

    public ResetPasswordRequest(String phone, String code, String password) {
        super("RESET_PASSWORD_SUCCESS", "INVALID_RESET_PASSWORD");
        this.phone = phone;
        this.code = code;
        this.password = password;
    }

    @Override
    protected String getPath() {
        return "account/password/reset";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // A null code or password is sent as an empty string, so the key is always present;
        // org.json's put with a null value would remove the key instead. A null phone is passed
        // through unchanged.
        return new JSONObject().put("phone", phone).put("code", code == null ? "" : code)
                .put("password", password == null ? "" : password);
    }
}
