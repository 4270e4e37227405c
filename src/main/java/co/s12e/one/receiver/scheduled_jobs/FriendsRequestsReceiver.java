/*
 * Builds and shows a reminder notification about pending friend requests for the current user. It
 * takes the first request from the repository, picks its name, id and avatar either from the
 * request's target user or from the request's own fields, and words the message for one or several
 * requests. The same title and message go to NotificationCenter as a friend_request_alarm
 * notification and to ContactManager.show, then are logged.
 */
package co.s12e.one.receiver.scheduled_jobs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.logging.Logger;
import co.s12e.one.managers.NotificationCenter;
import co.s12e.one.notifications.ContactManager;
import co.s12e.one.utils.DeviceUtils;
import co.s12e.one.v2.notification.AppNotification.NotificationBuilder;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.User;

import java.util.List;

/**
 * Broadcast receiver will notify about pending friend requests.
 */
public class FriendsRequestsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            List<FriendRequest> requestList = FriendRequestRepository.getInstance().getRequests(2);
            // No current user or no pending requests means no notification.
            if (requestList == null || requestList.size() == 0) {
                return;
            }
            FriendRequest friendRequest = requestList.get(0);
            String title = context.getString(R.string.sn_friends_requests_title);
            String message = null;
            String target = null;

            String targetId = null;
            String avatar = null;
            User targetObj = friendRequest.target;
            if (targetObj != null) {
                target = targetObj.name;
                targetId = targetObj.id;
                avatar = targetObj.avatar;
                String pronoun;
                // The pronoun follows the target's gender, with they're for any value other than
                // Female or Male, including null.
                if (targetObj.gender == User.Gender.Female) {
                    pronoun = "she's";
                } else if (targetObj.gender == User.Gender.Male) {
                    pronoun = "he's";
                } else {
                    pronoun = "they're";
                }

                if (requestList.size() == 1) {
                    message = context.getString(R.string.sn_friend_request_message, user.name, targetObj.name, pronoun);
                } else {
                    // The count passed is the number of other requests: with 3 in the list the
                    // format receives 2.
                    message = context.getString(R.string.sn_friends_requests_message, user.name, targetObj.name, requestList.size() - 1);
                }
            } else {
                // Without a target user, the request's own targetId and name are used, the
                // launcher icon becomes the avatar and the pronoun is always they're.
                targetId = friendRequest.targetId;
                target = friendRequest.name;
                avatar = DeviceUtils.resourceUri(R.drawable.gang_ic_launcher);
                if (requestList.size() == 1) {
                    message = context.getString(R.string.sn_friend_request_message, user.name, target, "they're");
                } else {
                    message = context.getString(R.string.sn_friends_requests_message, user.name, target, requestList.size() - 1);
                }
            }

            NotificationBuilder builder = new NotificationBuilder();
            builder.setAvatar(avatar, target);
            builder.setText(message);
            builder.setTimestamp(System.currentTimeMillis());
            builder.setCreatedAt(System.currentTimeMillis());
            builder.setTitle(title);
            builder.setNumber(0);
            builder.setType("friend_request_alarm");
            builder.setDefaults(2);
            builder.setTargetId(targetId);

            NotificationCenter.getInstance().show(builder.build());

            // Shows the same title and message a second time through ContactManager.
            ContactManager.show(title, message);
            Logger.getInstance().info("friends_requests_receiver", message, new Object[0]);
        }
    }
}
