// Stand-in for the Huawei push SDK's PushEventReceiver (not available): a BroadcastReceiver that
// hands a delivered token (extra "device_token", bytes), message (extra "msg_data", bytes) or
// notification event to the subclass's callbacks, by the SDK's intent actions.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.PushReceiver;

import java.nio.charset.StandardCharsets;

public abstract class PushEventReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_CLICK = "com.huawei.android.push.intent.CLICK";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            byte[] token = intent.getByteArrayExtra("device_token");
            onToken(context, token == null ? null : new String(token, StandardCharsets.UTF_8), intent.getExtras());
        } else if (ACTION_RECEIVE.equals(action)) {
            onPushMsg(context, intent.getByteArrayExtra("msg_data"), intent.getExtras());
        } else if (ACTION_CLICK.equals(action)) {
            onEvent(context, PushReceiver.Event.NOTIFICATION_OPENED, intent.getExtras());
        }
    }

    public void onToken(Context context, String token, android.os.Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, android.os.Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, PushReceiver.Event event, android.os.Bundle extras) {
    }
}
