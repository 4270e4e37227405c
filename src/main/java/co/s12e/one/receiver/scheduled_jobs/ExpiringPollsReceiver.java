/*
 * Looks up the content named by the contentId extra and, while a user is signed in, reports it to
 * ChatEventTracker as an expiring poll and writes a notification log line. notifyExpiringPolls is
 * static and can also be called directly with an intent carrying that extra.
 */
package co.s12e.one.receiver.scheduled_jobs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.notifications.ChatEventTracker;
import co.s12e.one.data.ContentRepository;
import co.s12e.one.logging.Logger;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.User;

/**
 * Broadcast receiver will notify abount expiring polls which were not answered.
 */
public class ExpiringPollsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        notifyExpiringPolls(context, intent);
    }

    public static void notifyExpiringPolls(Context context, Intent intent) {
        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            String contentId = intent.getStringExtra("contentId");
            Content content = ContentRepository.getInstance().getContent(contentId);
            // Only a poll that has not expired and whose selectedOption is still -1 qualifies; the
            // type check runs before getPollData through short-circuit evaluation.
            if (content != null && content.type == Content.Type.POLL && !content.isExpired() && content.getPollData().selectedOption == -1) {
                ChatEventTracker.getInstance().trackExpiringPoll(content, user);
                Logger.getNotificationLog().log(context.getString(
                        R.string.sn_unanwered_expiring_poll_message, user.name, content.author.name, content.getPollData().question),
                        "expiring_polls_receiver");
            }
        }
    }
}
