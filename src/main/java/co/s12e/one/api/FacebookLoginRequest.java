package co.s12e.one.api;

import co.s12e.one.core.config.PreferenceStore;
import co.s12e.one.v2.network.BackendRequest;

import org.json.JSONObject;

/**
 * Links a Facebook login to the signed-in account for posting publicly: the backend is asked
 * whether another account has the Facebook id (POST account/facebook/check); when none has, the
 * token and id are kept as the account's Facebook link (PreferenceStore "facebook_link_*").
 */
public class FacebookLoginRequest extends BackendRequest {
    public static final String KEY_TOKEN = "facebook_link_token";
    public static final String KEY_USER_ID = "facebook_link_user_id";

    private final String token;
    private final String facebookUserId;
    private final String provider;

    public FacebookLoginRequest(String token, String facebookUserId, String provider) {
        this.token = token;
        this.facebookUserId = facebookUserId;
        this.provider = provider;
    }

    @Override
    protected String getPath() {
        return "account/facebook/check";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("facebook_id", facebookUserId);
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        PreferenceStore.getInstance().putString(KEY_TOKEN, token);
        PreferenceStore.getInstance().putString(KEY_USER_ID, facebookUserId);
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        // the preview screen resets its public switch on this (-1 = the Facebook binding)
        de.greenrobot.event.EventBus.getDefault().post(new co.s12e.one.events.ApiErrorEvent(-1, code, message));
        if (code == 5) {
            // another account signs in with this Facebook id: no link
            PreferenceStore.getInstance().remove(KEY_TOKEN);
            PreferenceStore.getInstance().remove(KEY_USER_ID);
        }
    }

    public String getProvider() {
        return provider;
    }
}
