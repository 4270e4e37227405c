/*
 * Builds the sign-up body from ten values fixed at construction. Because the class extends
 * SessionRequest, a successful answer goes through startSession, which stores the user, starts the
 * session with the token and saves the chat settings. The four account fields are always written;
 * the six profile fields go through putIfPresent.
 */
package co.s12e.one.v2.features.Authorization.requests;

import org.json.JSONObject;

/**
 * Creates the account with the verified phone, user name and password, and what is known of the
 * profile: SIGN_UP_SUCCESS (session started) or SIGN_UP_FAILURE.
 */
public class SignUpRequest extends SessionRequest {
    private final String phone;
    private final String code;
    private final String userId;
    private final String password;
    private final String name;
    private final String avatar;
    private final String gender;
    private final String birthday;
    private final String email;
    private final String facebookId;

    public SignUpRequest(String phone, String code, String userId, String password, String name, String avatar,
                         String gender, String birthday, String email, String facebookId) {
        super("SIGN_UP_SUCCESS", "SIGN_UP_FAILURE");
        this.phone = phone;
        this.code = code;
        this.userId = userId;
        this.password = password;
        this.name = name;
        this.avatar = avatar;
        this.gender = gender;
        this.birthday = birthday;
        this.email = email;
        this.facebookId = facebookId;
    }

    @Override
    protected String getPath() {
        return "account/signup";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        JSONObject body = new JSONObject();
        body.put("phone", phone);
        // Code, user id and password fall back to an empty string when null, so their keys are
        // never dropped from the body. Phone is put as given.
        body.put("code", code == null ? "" : code);
        body.put("userid", userId == null ? "" : userId);
        body.put("password", password == null ? "" : password);
        // The optional profile fields use putIfPresent rather than put, and get no empty-string
        // fallback here, unlike the four required fields above.
        putIfPresent(body, "name", name);
        putIfPresent(body, "avatar", avatar);
        putIfPresent(body, "gender", gender);
        putIfPresent(body, "birthday", birthday);
        putIfPresent(body, "email", email);
        putIfPresent(body, "facebook_id", facebookId);
        return body;
    }
}
