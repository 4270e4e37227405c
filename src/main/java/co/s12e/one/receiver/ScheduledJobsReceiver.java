/*
 * Sets up the app's repeating alarms whenever it receives a broadcast: an hourly version check
 * every time, and a weekly friend request reminder only while a current user exists. Each
 * scheduler first asks isAlarmScheduled so an alarm already set is not replaced, then registers a
 * PendingIntent with request code 0 that repeats inexactly and wakes the device.
 */
package co.s12e.one.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.s12e.one.App;
import co.s12e.one.receiver.scheduled_jobs.FriendsRequestsReceiver;

import java.util.Calendar;

/**
 * Broadcast receiver registers all receivers for scheduled jobs.
 */
public class ScheduledJobsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        scheduleVersionCheck(context);

        if (App.getInstance().getCurrentUser() != null) {

            scheduleFriendsRequests(context);
        }
    }

    protected boolean isAlarmScheduled(Context context, Intent intent) {
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only reports
        // whether a matching one (same action, component and request code 0) already exists.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null;
    }

    protected void scheduleHourlyAlarm(Context context, Intent intent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR, alarmIntent);
    }

    protected void scheduleAlarm(Context context, Intent intent, Calendar calendar, long period) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), period, alarmIntent);
    }

    protected void scheduleVersionCheck(Context context) {
        Intent intent = VersionCheckReceiver
                .createUpgradeIntent(context, "co.s12e.one.receiver.VersionCheckReceiver.ACTION_UPGRADE_SHOW_NOTIFICATION");
        if (!isAlarmScheduled(context, intent)) {
            scheduleHourlyAlarm(context, intent);
        }
    }

    /**
     * Notify about pending friend requests.
     */
    protected void scheduleFriendsRequests(Context context) {
        Intent intent = new Intent(context, FriendsRequestsReceiver.class);
        if (!isAlarmScheduled(context, intent)) {
            Calendar calendar = Calendar.getInstance();
            // Move forward to the next Sunday
            if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                // Sunday is 1 and Saturday 7, so this adds 8 minus the day: from Wednesday (4) it
                // adds 4 days, from Saturday (7) it adds 1, landing on Sunday either way.
                calendar.add(Calendar.DATE, 1 + (7 - calendar.get(Calendar.DAY_OF_WEEK)));
            }
            calendar.set(Calendar.HOUR_OF_DAY, 13);
            calendar.set(Calendar.MINUTE, 15);
            calendar.set(Calendar.SECOND, 0);

            // The period is 7 days minus one second: 604,800,000 - 1000 = 604,799,000 ms.
            scheduleAlarm(context, intent, calendar, AlarmManager.INTERVAL_DAY * 7 - 1000);
        }
    }
}
