package co.s12e.one.handlers;

import android.content.Context;

import co.s12e.one.common.PushErrorCode;
import co.s12e.one.logging.Logger;

/**
 * What the app does with push tokens, messages and errors: written to the log for now.
 */
public class PushMessageHandler {
    private static final PushMessageHandler INSTANCE = new PushMessageHandler();

    public static PushMessageHandler getInstance() {
        return INSTANCE;
    }

    public void onTokenReceived(String token) {
        Logger.getInstance().info("push", "token %s", token);
    }

    public void onMessageReceived(Context context, String message) {
        Logger.getInstance().info("push", "message %s", message);
    }

    public void onPushError(PushErrorCode code, String reason) {
        Logger.getInstance().info("push", "error %s: %s", code, reason);
    }
}
