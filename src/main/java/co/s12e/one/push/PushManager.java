package co.s12e.one.push;

import android.app.Application;

import co.s12e.one.core.tracking.ActivityTracker;
import co.s12e.one.handlers.PushMessageHandler;
import co.s12e.one.logging.Logger;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Hands what the push services deliver (tokens, messages, errors) to the app's push handler, and
 * registers the app with them.
 */
public class PushManager implements ActivityTracker.Module {
    private static final PushManager INSTANCE = new PushManager();

    private PushMessageHandler pushHandler;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void setMessageHandler(PushMessageHandler handler) {
        pushHandler = handler;
    }

    /**
     * The handler set by the application, or null before it is set.
     */
    public PushMessageHandler getPushHandler() {
        return pushHandler;
    }

    /**
     * Asks the push service (Firebase) for its token and hands it to the handler, which gives it
     * to the backend once signed in.
     */
    public void register(Application application) {
        Logger.getInstance().info("push", "register %s", application.getPackageName());
        if (pushHandler != null) {
            pushHandler.onTokenReceived(FirebaseInstanceId.getInstance().getToken());
        }
    }

    @Override
    public void start(Application application) {
        register(application);
    }
}
