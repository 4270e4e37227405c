// Stand-in for React Native's HeadlessJsTaskService (React Native can't run here): a service that
// asks the subclass for the task of each start intent and starts it; with no JavaScript runtime,
// a started task is kept in the list the runtime would take it from. The wake lock is a real one.
package com.facebook.react;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class HeadlessJsTaskService extends Service {
    /** The tasks started, in order, for the JavaScript runtime. */
    public static final List<HeadlessJsTaskConfig> STARTED_TASKS = new CopyOnWriteArrayList<>();
    private static PowerManager.WakeLock wakeLock;

    protected abstract HeadlessJsTaskConfig getTaskConfig(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeadlessJsTaskConfig config = getTaskConfig(intent);
        if (config != null) {
            STARTED_TASKS.add(config);
            return START_REDELIVER_INTENT;
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public static void acquireWakeLockNow(Context context) {
        if (wakeLock == null || !wakeLock.isHeld()) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, HeadlessJsTaskService.class.getName());
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
