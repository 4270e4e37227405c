package co.s12e.one.v2.features.Authorization.events;

/**
 * A step of sign-in or sign-up that failed, posted on the bus by AuthSession's requests. The action
 * names the step (INVALID_FACEBOOK, SIGN_IN_FAILURE, INVALID_PHONE, INVALID_PHONE_TOKEN,
 * INVALID_REQUEST_PHONE_TOKEN, INVALID_RESET_PASSWORD, INVALID_USER_ID, SIGN_UP_FAILURE,
 * INVALID_PROFILE); the code is the backend's (1 bad input, 4 wrong password, 5 already exists,
 * 6 no account), or -1 when the call itself failed.
 */
public class AuthErrorEvent {
    private final String action;
    private final int code;
    private final String message;

    public AuthErrorEvent(String action, int code, String message) {
        this.action = action;
        this.code = code;
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The code and message together, as the analytics record them. */
    public String getError() {
        return code + ":" + message;
    }

    @Override
    public String toString() {
        return "AuthErrorEvent(" + action + ", " + getError() + ")";
    }
}
