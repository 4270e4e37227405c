package com.welrira.pushy.config;

/**
 * PushyNotificationService repeats these values as literals, so changing them here alone has no
 * effect.
 */
public class PushyHeadlessJSConfig {
    /**
     * Whether the headless push receiver task may also run while the app is in the foreground.
     */
    public static final boolean PUSH_RECEIVER_HEADLESS_TASK_FOREGROUND = true;

    /**
     * The name of the push notification headless task.
     */
    public static final String PUSH_RECEIVER_HEADLESS_TASK_NAME = "PushyPushReceiver";

}
