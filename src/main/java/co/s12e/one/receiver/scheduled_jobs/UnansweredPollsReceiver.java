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

/**
 * Broadcast receiver will notify about polls which were not answered.
 */
public class UnansweredPollsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        notifyUnansweredPoll(context, intent);
    }

    public static void notifyUnansweredPoll(Context context, Intent intent) {
        String contentId = intent.getStringExtra("contentId");
        Content content = ContentRepository.getInstance().getContent(contentId);
        // This uses the same still-open, unanswered poll check as ExpiringPollsReceiver, plus a
        // current-user check. It needs a current user to exist, since that user's name is
        // read for the log.
        if (content != null && content.type == Content.Type.POLL && !content.isExpired() && content.getPollData().selectedOption == -1
                && App.getInstance().getCurrentUser() != null) {
            ChatEventTracker.getInstance().trackUnansweredPoll(content);
            Logger.getNotificationLog().log(context.getString(
                    R.string.sn_unanswered_poll_message, App.getInstance().getCurrentUser().name, content.author.name), "unanswered_polls_receiver");
        }
    }

}
