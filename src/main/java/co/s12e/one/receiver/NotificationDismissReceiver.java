/*
 * Cancels the notification whose id and tag arrive as the notificationId and notificationTag
 * extras. A missing id falls back to 0 and a missing tag to null, which cancels the untagged
 * notification with that id.
 */
package co.s12e.one.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver will cancel notification if user clear notification.
 */
public class NotificationDismissReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {

        int notificationId = intent.getIntExtra("notificationId", 0);
        String tag = intent.getStringExtra("notificationTag");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(tag, notificationId);

    }
    
}
