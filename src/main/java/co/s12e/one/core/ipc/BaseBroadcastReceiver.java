/*
 * Hands every broadcast this receiver gets, with its context and intent, to the shared
 * BroadcastDispatcher by wrapping the dispatch in a Runnable given to the activity tracker's
 * execute method.
 */
package co.s12e.one.core.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.s12e.one.core.tracking.ActivityTracker;

public class BaseBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        ActivityTracker.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BroadcastDispatcher.getInstance().dispatch(context, intent);
            }
        });
    }
}
