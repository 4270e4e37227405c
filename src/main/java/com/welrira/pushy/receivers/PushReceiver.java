package com.welrira.pushy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.HeadlessJsTaskService;
import com.welrira.pushy.services.PushyNotificationService;

public class PushReceiver extends BroadcastReceiver {
    /**
     * Reuses the incoming Intent so its extras reach the service; an Intent without extras starts
     * no task.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Set component to the push notification headless task service
        intent.setClass(context, PushyNotificationService.class);
        // Start service, passing the notification Intent
        context.startService(intent);
        // Acquire wake lock
        HeadlessJsTaskService.acquireWakeLockNow(context);
    }
}
