/*
 * Turns an incoming push Intent into a headless JavaScript task named PushyPushReceiver, passing
 * the Intent's extras as its arguments, with a 5000 ms timeout and runs allowed in the foreground.
 */
package com.welrira.pushy.services;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class PushyNotificationService extends HeadlessJsTaskService {
    @Override
    protected @Nullable HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        Bundle extras = intent.getExtras();
        
        // Return null if extras is null
        if (extras == null) {
            // Without extras no task config is returned, so no task starts.
            return null;
        }
        
        // Otherwise return customized task config
        return new HeadlessJsTaskConfig(
            "PushyPushReceiver",
            Arguments.fromBundle(extras),
            5000, // timeout for the task
	        true
        );
    }
}
