package co.s12e.one.core.ipc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.s12e.one.App;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App-local actions: sendAction broadcasts an intent limited to this app's package,
 * BaseBroadcastReceiver receives it and hands it to dispatch, which calls the listener registered
 * for its action. An action with no listener is dropped.
 */
public class BroadcastDispatcher {
    private static final BroadcastDispatcher INSTANCE = new BroadcastDispatcher();

    private final Map<String, ActionListener> listeners = new ConcurrentHashMap<>();

    public interface ActionListener {
        void onAction(Context context, Bundle bundle);
    }

    public static BroadcastDispatcher getInstance() {
        return INSTANCE;
    }

    public static void sendAction(String action) {
        Context context = App.getContext();
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }

    /** One listener per action; registering again replaces it. */
    public void register(String action, ActionListener listener) {
        listeners.put(action, listener);
    }

    public void unregister(String action) {
        listeners.remove(action);
    }

    public void dispatch(Context context, Intent intent) {
        ActionListener listener = intent.getAction() == null ? null : listeners.get(intent.getAction());
        if (listener != null) {
            listener.onAction(context, intent.getExtras());
        }
    }
}
