package co.s12e.one.v2.features.Authorization.requests;

import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;
import co.s12e.one.v2.network.BackendRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * A sign-in or sign-up call: on success it handles the answer and posts an AuthResultEvent with
 * its result name, on failure an AuthErrorEvent with its error name and the backend's code.
 */
public abstract class AuthRequest extends BackendRequest {
    private final String result;
    private final String error;

    protected AuthRequest(String result, String error) {
        this.result = result;
        this.error = error;
    }

    /** Called with the answer before the result event goes out. */
    protected void handle(JSONObject response) throws Exception {
    }

    /** Puts the value into the body when it is not empty. */
    protected static void putIfPresent(JSONObject body, String key, String value) throws Exception {
        if (value != null && value.length() > 0) {
            body.put(key, value);
        }
    }

    @Override
    protected final void onSuccess(JSONObject response) throws Exception {
        handle(response);
        EventBus.getDefault().post(new AuthResultEvent(result));
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        EventBus.getDefault().post(new AuthErrorEvent(error, code, message));
    }
}
