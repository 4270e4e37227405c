/*
 * Adapts Huawei push agent callbacks to the shared push handler. A non-empty token goes to
 * onTokenReceived, while a null or empty token is reported as PUSH_HUAWEI_ERROR. Each message
 * payload is decoded from UTF-8 bytes before it is passed on, and other events are only logged.
 */
package co.s12e.one.push.huaweipush;

import android.content.Context;
import android.os.Bundle;

import co.s12e.one.common.PushErrorCode;
import co.s12e.one.logging.Logger;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

public class HuaweiPushReceiver extends PushEventReceiver {

    @Override
    public void onToken(final Context context, String token, Bundle bundle) {
        Logger.getInstance().info("HuaweiPushReceiver", "onToken token: %s", token);
        if (null != token && token.length() > 0) {
            co.s12e.one.push.PushManager.getInstance().getPushHandler().onTokenReceived(token);
        } else {
            co.s12e.one.push.PushManager.getInstance().getPushHandler().onPushError(PushErrorCode.PUSH_HUAWEI_ERROR, "token null");
        }
    }

    @Override
    public boolean onPushMsg(final Context context, final byte[] msg, final Bundle bundle) {
        // Any exception, such as a null byte array or a throw inside the handler, is logged and
        // returned as false; true is returned only after the handler call completes.
        try {
            final String message = new String(msg, "UTF-8");
            Logger.getInstance().debug("HuaweiPushReceiver", "onPushMsg content:" + message);
            co.s12e.one.push.PushManager.getInstance().getPushHandler().onMessageReceived(context, message);
        } catch (Exception e) {
            Logger.getInstance().error("HuaweiPushReceiver", "exception message: %s", e);
            return false;
        }
        return true;
    }

    @Override
    public void onEvent(final Context context, PushReceiver.Event event, Bundle bundle) {
        Logger.getInstance().debug("HuaweiPushReceiver", "onEvent:" + bundle);
    }
}
