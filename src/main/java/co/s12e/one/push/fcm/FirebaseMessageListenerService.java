/*
 * Receives Firebase messages and passes only the payload stored under the "default" data key to
 * the push handler. Messages without that key, or messages that arrive while no handler is set,
 * are only logged.
 */
package co.s12e.one.push.fcm;

import android.content.Context;

import co.s12e.one.logging.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessageListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Logger.getInstance().info("FirebaseMessageListenerService", "onReceive: messageType = %s", remoteMessage.getMessageType());
        Logger.getInstance().debug("FirebaseMessageListenerService", "onReceive: data: %s", data);
        if (data != null && data.containsKey("default") && co.s12e.one.push.PushManager.getInstance().getPushHandler() != null) {
            // The context argument is passed as null on this channel, so the handler cannot use it
            // for Firebase messages.
            co.s12e.one.push.PushManager.getInstance().getPushHandler().onMessageReceived((Context) null, data.get("default"));
        }
    }
}
