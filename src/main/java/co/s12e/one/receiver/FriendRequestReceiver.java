/*
 * Turns a friend request notification's action into a queued FriendRequestAction (Accept or Later)
 * for the id in relationId, tracks the matching analytics event, then cancels the notification.
 */
package co.s12e.one.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.notifications.ContactManager;
import co.s12e.one.tasks.FriendRequestAction;
import co.s12e.one.utils.Analytics;

/**
 * Broadcast receiver for friend request notification actions.
 */
public class FriendRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String friendRequestId = intent.getStringExtra("relationId");
        String action = intent.getAction();
        // TextUtils.equals accepts a null action, which simply matches neither branch.
        if (TextUtils.equals(action, FriendRequestActions.ACCEPT)) {
            App.getInstance().getRequestQueue().enqueue(new FriendRequestAction(friendRequestId, FriendRequestAction.Action.Accept));
            Analytics.getInstance().track("system_notification.friend_request.accept", null, true);
        }
        else if (TextUtils.equals(action, FriendRequestActions.LATER)) {
            App.getInstance().getRequestQueue().enqueue(new FriendRequestAction(friendRequestId, FriendRequestAction.Action.Later));
            Analytics.getInstance().track("system_notification.friend_request.later", null, true);
        }
        // Runs after either branch and also for any other action, so an unrecognized action still
        // removes the notification without queueing a request.
        ContactManager.cancel(friendRequestId);
    }
}
