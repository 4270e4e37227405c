/*
 * Firebase calls this service when the instance ID token changes; it reads the current token, logs
 * it and passes it to the push manager's handler.
 */
package co.s12e.one.push.fcm;

import android.text.TextUtils;

import co.s12e.one.logging.Logger;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is refreshed; hands a non-empty token to the push handler.
     */
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.getInstance().info("FirebaseInstanceIDListenerService", "onTokenRefresh: %s", refreshedToken);
        // Forwarding is skipped when the token is null or empty or when no handler is registered,
        // so the handler only ever receives a real token.
        if (!TextUtils.isEmpty(refreshedToken) && co.s12e.one.push.PushManager.getInstance().getPushHandler() != null) {
            co.s12e.one.push.PushManager.getInstance().getPushHandler().onTokenReceived(refreshedToken);
        }

    }

}
