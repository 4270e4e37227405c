/*
 * Handles three actions on intents built by createUpgradeIntent: the periodic show-notification
 * check, which may queue a CheckUpdateEvent request, and the ignore and upgrade-now notification
 * buttons, which cancel the upgrade notification; upgrade-now also posts a BadgeResetEvent. Any
 * other action is ignored.
 */
package co.s12e.one.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import co.s12e.one.App;
import co.s12e.one.core.config.PreferenceStore;
import co.s12e.one.notifications.ContactManager;
import co.s12e.one.events.BadgeResetEvent;
import co.s12e.one.logging.Logger;
import co.s12e.one.request.CheckUpdateEvent;

import java.util.Calendar;

/**
 * Broadcast receiver for app upgrade notification actions.
 */
public class VersionCheckReceiver extends BroadcastReceiver {

    /**
     * Builds an explicit intent for this receiver with the given action; ScheduledJobsReceiver
     * uses it both to schedule and to look up the hourly alarm, so the same action yields a
     * matching PendingIntent.
     */
    public static Intent createUpgradeIntent(Context context, String action) {
        Intent intent = new Intent(context, VersionCheckReceiver.class);
        intent.setAction(action);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), "co.s12e.one.receiver.VersionCheckReceiver.ACTION_UPGRADE_SHOW_NOTIFICATION")) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            long cooldown = getUpgradeCooldown();
            // This asks the backend only between 08:00 and 21:59 local time, and only after the
            // stored cooldown time has passed; its answer shows the upgrade notification. A missing
            // cooldown reads as 0, which never blocks.
            if (hour >= 8 && hour <= 21 && System.currentTimeMillis() > cooldown) {
                App.getInstance().getRequestQueue().enqueue(new CheckUpdateEvent(false));
            }
            // Logs on every show-notification broadcast, including those the hour or cooldown
            // check skipped.
            Logger.getInstance().debug("VersionCheckReceiver", "ACTION_UPGRADE_SHOW_NOTIFICATION hour:%s, cooldown:%s", hour, cooldown);
        } else if (TextUtils.equals(intent.getAction(), "co.s12e.one.receiver.VersionCheckReceiver.ACTION_UPGRADE_IGNORE")) {
            ContactManager.cancelUpgrade();
        } else if (TextUtils.equals(intent.getAction(), "co.s12e.one.receiver.VersionCheckReceiver.UPGRADE_NOW")) {
            ContactManager.cancelUpgrade();
            EventBus.getDefault().post(new BadgeResetEvent(2, true));
        }
    }

    private long getUpgradeCooldown() {
        // The stored cooldown is an epoch-milliseconds time compared with currentTimeMillis, not a
        // duration.
        return PreferenceStore.getInstance().getLong("upgrade_cooldown", (long) 0);
    }

}
