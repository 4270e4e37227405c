package co.s12e.one.v2.features.Authorization.events;

/**
 * A step of sign-in or sign-up that the backend accepted, posted on the bus by AuthSession's
 * requests: CHECK_FACEBOOK_SUCCESS, SIGN_IN_SUCCESS, CHECK_PHONE_SUCCESS,
 * CHECK_PHONE_TOKEN_SUCCESS, REQUEST_PHONE_TOKEN_SUCCESS, RESET_PASSWORD_SUCCESS,
 * CHECK_USER_ID_SUCCESS, SIGN_UP_SUCCESS or SET_PROFILE_SUCCESS.
 */
public class AuthResultEvent {
    private final String result;

    public AuthResultEvent(String result) {
        this.result = result;
    }

    public String getAction() {
        return result;
    }

    @Override
    public String toString() {
        return "AuthResultEvent(" + result + ")";
    }
}
