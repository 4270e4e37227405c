/*
 * Collects a notification's fields through chained setters on NotificationBuilder, then build()
 * takes the app context, wraps the tap destination in an intent for NotificationLaunchActivity and
 * hands everything to NotificationCompat on NotificationCenter's channel. Setters may be called in
 * any order, and a field never set keeps its Java default (null or 0) because build() reads the
 * fields only when it is called.
 */
package co.s12e.one.v2.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.managers.NotificationCenter;
import co.s12e.one.utils.IntentUtils;
import co.s12e.one.v2.AnalyticsEvents;
import co.s12e.one.v2.features.AppLauncher.NotificationLaunchActivity;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;

/**
 * A system notification of the app, shown through NotificationCenter.
 */
public class AppNotification {

    /**
     * Builds the notification: a tap opens the target user's profile (through
     * NotificationLaunchActivity, with the type as "noteType"), or the notification center when
     * there is no target.
     */
    public static class NotificationBuilder {
        /**
         * Not displayed by the builder; it is carried only in the notification's extras under
         * "avatar".
         */
        private String avatar;
        /**
         * Used as the title only when no title was set.
         */
        private String name;
        private String title;
        private String text;
        private long timestamp;
        /**
         * Cast to int to serve as the PendingIntent request code; the cast keeps the low 32 bits
         * of the long.
         */
        private long createdAt;
        private int number;
        /**
         * Passed on twice: as "noteType" on the profile intent and as "type" in the notification's
         * extras.
         */
        private String type;
        private int defaults;
        private String targetId;

        public NotificationBuilder setAvatar(String avatar, String name) {
            this.avatar = avatar;
            this.name = name;
            return this;
        }

        public NotificationBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public NotificationBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public NotificationBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public NotificationBuilder setCreatedAt(long createdAt) {
            this.createdAt = createdAt;
            return this;
        }

        public NotificationBuilder setNumber(int number) {
            this.number = number;
            return this;
        }

        public NotificationBuilder setType(String type) {
            this.type = type;
            return this;
        }

        public NotificationBuilder setDefaults(int defaults) {
            this.defaults = defaults;
            return this;
        }

        public NotificationBuilder setTargetId(String targetId) {
            this.targetId = targetId;
            return this;
        }

        public Notification build() {
            Context context = App.getContext();
            Intent open = new Intent(context, NotificationLaunchActivity.class);
            // With a target, the profile intent is parcelled inside the launch intent rather than
            // opened directly, and only this branch carries the type to the profile screen.
            if (targetId != null) {
                IntentUtils.ParcelableIntent target = ProfileInfoActivity.createParcelableIntent(targetId);
                target.putExtra("noteType", type);
                open.putExtra(AnalyticsEvents.IntentExtras.PARCELABLE_INTENT, target);
            } else {
                open.putExtra(AnalyticsEvents.IntentExtras.NOTIFICATION_TARGET, "notifyPage");
            }
            // With FLAG_UPDATE_CURRENT, a pending intent matching an earlier one with the same
            // request code gets the new extras, so taps on a notification with an equal createdAt
            // go to the newest target; setAutoCancel removes the notification once it is tapped.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationCenter.CHANNEL_ID)
                    .setSmallIcon(R.drawable.gang_ic_launcher)
                    .setContentTitle(title != null ? title : name)
                    .setContentText(text)
                    .setWhen(timestamp)
                    .setNumber(number)
                    .setDefaults(defaults)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, (int) createdAt, open, PendingIntent.FLAG_UPDATE_CURRENT));
            // Extras put on the builder end up in the built notification, so code that reads the
            // notification can get its type and avatar back.
            builder.getExtras().putString("type", type);
            builder.getExtras().putString("avatar", avatar);
            return builder.build();
        }
    }
}
