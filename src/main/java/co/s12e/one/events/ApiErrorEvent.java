package co.s12e.one.events;

/**
 * A backend call failed: name says which one (-1 = binding the Facebook account), with the
 * backend's error code and message.
 */
public class ApiErrorEvent {
    private final int name;
    private final int errorCode;
    private final String errorMessage;

    public ApiErrorEvent(int name, int errorCode, String errorMessage) {
        this.name = name;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getName() {
        return name;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
