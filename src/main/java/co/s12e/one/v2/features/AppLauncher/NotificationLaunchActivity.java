/*
 * Routes a notification tap to its target, standing in for the main-page step of the launch flow.
 * A NOTIFICATION_TARGET of "notifyPage" or "chatList" is handled first. Otherwise a wrapped intent
 * from the PARCELABLE_INTENT extra is unpacked, limited to this app's own activities and started
 * on top of the main page, and the tap is tracked. Without a usable intent the default launch
 * runs.
 */
package co.s12e.one.v2.features.AppLauncher;

import android.content.ComponentName;
import android.content.Intent;

import co.s12e.one.App;
import co.s12e.one.activities.chat.ChatActions;
import co.s12e.one.push.xiaomipush.XiaomiPushReceiver;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.IntentUtils;
import co.s12e.one.v2.AnalyticsEvents;
import co.s12e.one.v2.features.ActivityCenter.NoteActivity;
import co.s12e.one.v2.features.MainPage.MainActivity;
import co.s12e.one.v2.features.MainPage.MainPageExtras;

import java.util.HashMap;

public class NotificationLaunchActivity extends AppLaunchActivity {
    @Override
    protected void launchMainPage() {
        IntentUtils.ParcelableIntent parcelableIntent = getIntent().getParcelableExtra(
                AnalyticsEvents.IntentExtras.PARCELABLE_INTENT);
        Intent mainPageIntent = new Intent(this, MainActivity.getTutorialActivityClass());
        App.getInstance().setLaunchSource("notification");

        //status notification navigation
        if (getIntent() != null && getIntent().hasExtra(AnalyticsEvents.IntentExtras.NOTIFICATION_TARGET)) {
            String notification = getIntent().getStringExtra(AnalyticsEvents.IntentExtras.NOTIFICATION_TARGET);

            // The forward state changes only from idle to pending.
            if (XiaomiPushReceiver.isForwardIdle()) {
                XiaomiPushReceiver.markForwardPending();
            }

            if ("notifyPage".equals(notification)) {
                Intent notifyPageIntent = NoteActivity.newIntentFromPush(this);
                // The main page starts first, so the notification page sits on top and back
                // returns to the main page.
                startActivity(mainPageIntent);
                startActivity(notifyPageIntent);
                finish();
                return;
            } else if ("chatList".equals(notification)) {
                // setFlags replaces any flags already set on the intent.
                mainPageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainPageIntent.putExtra(MainPageExtras.EXTRA_SHOW_CHAT_LIST, true);
                startActivity(mainPageIntent);
                finish();
                return;
            }
        }

        // If unpacking throws, navIntent stays null after the package check and the default launch
        // runs.
        Intent navIntent = null;
        if (parcelableIntent != null) {
            try {
                navIntent = parcelableIntent.toIntent();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            navIntent = restrictToOwnPackage(navIntent);
        }
        if (navIntent != null) {
            // For a chat action the chat list is shown under the chat screen.
            if (navIntent.getAction() != null && navIntent.getAction().contentEquals(
                    ChatActions.ACTION_CHAT)) {
                mainPageIntent.putExtra(MainPageExtras.EXTRA_SHOW_CHAT_LIST, true);
            }
            startActivity(mainPageIntent);
            startActivity(navIntent);
            //analytics
            HashMap<String, String> params = new HashMap<>();
            // Tracked as "" when the intent carries no noteType.
            String noteType = "";
            if (navIntent.hasExtra("noteType")) {
                noteType = navIntent.getStringExtra("noteType");
            }
            params.put("notification_trigger", noteType);
            Analytics.getInstance()
                     .track("system_notification.tap", params, false);
        } else {
            super.launchMainPage();
        }
        finish();
    }

    /**
     * Returns null unless the intent resolves to an activity in this app's package; an intent
     * resolving to another app's activity therefore falls back to the default launch. The resolved
     * component is pinned so the later start goes to that activity, and all four URI grant flags
     * are cleared so it carries no read or write grants.
     */
    private Intent restrictToOwnPackage(Intent intent) {
        if (intent == null) {
            return null;
        }
        ComponentName target = intent.resolveActivity(getPackageManager());
        if (target == null || !getPackageName().equals(target.getPackageName())) {
            return null;
        }
        intent.setComponent(target);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return intent;
    }
}
