/*
 * Robolectric tests drive SettingActivity against the test backend that BackendTest provides. Each
 * test creates and signs in its own account, opens Settings, clicks its entries and then checks
 * toasts, view visibility, started intents, dialogs and the session token. Asynchronous results
 * are awaited with waitUntil, which polls a condition. LaunchApp.nextStarted reads the next
 * activity intent that was started. assertNothingMoreStarted drains the main looper for about
 * three seconds before it checks that no further activity was queued. On the log page, the upload
 * and delete menu items first show a confirmation dialog, and each action runs only after that
 * dialog's positive button is clicked.
 */
package co.s12e.one.v2.features.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;

import co.s12e.one.BackendTest;
import co.s12e.one.LaunchApp;
import co.s12e.one.R;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.features.Authorization.AuthorizeActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: the update check, the switches, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends BackendTest {

    /**
     * Builds Settings from the same intent that SettingActivity.newIntent gives callers and shows
     * it through BackendTest's show, so the activity is live and ready for clicks.
     */
    private static SettingActivity open() {
        // as the own profile's menu opens it
        return show(SettingActivity.class, SettingActivity.newIntent(RuntimeEnvironment.getApplication()));
    }

    /**
     * The update check compares the server's release with this build. An older release must give
     * the latest-version toast and a hidden red dot. A newer release must show the dot and no
     * toast.
     */
    @Test
    public void updateCheckSaysLatestOrNewerFromTheServersVersion() throws Exception {
        signIn(createAccount("+15550100041", "max", "Max", "secret41"));
        final String latest = RuntimeEnvironment.getApplication().getString(R.string.t_is_latest_version);
        // the server's release is older than this build (1.22.0, 12200): this build is the latest
        servers.getBackend().release(12100, "1.21.0", "older", 0);
        final SettingActivity settings = open();
        settings.findViewById(R.id.check_update_entry).performClick();
        // The check finishes off the click's call stack, so the toast is polled for instead of
        // asserted right after the click.
        waitUntil("the answer", () -> latest.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, settings.findViewById(R.id.red_dot).getVisibility());

        // Clears the first toast so that the assertNull at the end sees only toasts raised by the
        // second check.
        ShadowToast.reset();
        servers.getBackend().release(12300, "1.23.0", "newer", 0);
        settings.findViewById(R.id.check_update_entry).performClick();
        // Showing the dot is the whole answer for a newer release, so the test waits on the dot
        // and not on a toast.
        waitUntil("the new version's dot", () -> settings.findViewById(R.id.red_dot).getVisibility() == View.VISIBLE);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * A toggled sound switch must still be toggled in a new SettingActivity instance, so its state
     * has to come from storage and not from views.
     */
    @Test
    public void soundSwitchSurvivesLeavingSettings() throws Exception {
        signIn(createAccount("+15550100042", "ned", "Ned", "secret42"));
        // A controller is built here instead of calling open() so that this first instance can be
        // torn down explicitly below.
        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class,
                SettingActivity.newIntent(RuntimeEnvironment.getApplication())).setup();
        first.get().findViewById(R.id.notification_entry).performClick();
        waitUntil("the notification page", () -> first.get().findViewById(R.id.sound_switch) != null);
        // The starting state is recorded rather than assumed, so the test holds whatever value was
        // stored before.
        boolean was = ((CompoundButton) first.get().findViewById(R.id.sound_switch)).isChecked();
        first.get().findViewById(R.id.sound_switch).performClick();
        // Destroying the first instance makes sure the second one reads the stored setting and
        // does not share its views.
        first.pause().stop().destroy();

        SettingActivity again = open();
        again.findViewById(R.id.notification_entry).performClick();
        waitUntil("the notification page", () -> again.findViewById(R.id.sound_switch) != null);
        assertEquals(!was, ((CompoundButton) again.findViewById(R.id.sound_switch)).isChecked());
    }

    /**
     * Confirming logout must start AuthorizeActivity, finish Settings and clear the session token.
     */
    @Test
    public void logoutReturnsToTheLandingScreen() throws Exception {
        signIn(createAccount("+15550100043", "oda", "Oda", "secret43"));
        SettingActivity settings = open();
        settings.findViewById(R.id.logout_entry).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = LaunchApp.nextStarted();
        assertEquals(AuthorizeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertNull(UserSession.getInstance().getToken());
    }

    /**
     * The account's token is replaced with one the backend refuses. A background request then has
     * to bring up LogoutTipActivity, and the tip's positive button has to sign out the same way
     * Settings does.
     */
    @Test
    public void sessionTheBackendRefusesShowsTheLogoutTipWhoseOkGoesToTheLandingScreen() throws Exception {
        signIn(createAccount("+15550100044", "pia", "Pia", "secret44").put("token", "revoked"));
        open(); // a screen in front
        // A sync request is queued directly so that the backend's refusal comes from background
        // work and not from a click.
        co.s12e.one.App.getInstance().getRequestQueue().enqueue(new co.s12e.one.tasks.NotificationSyncRequest());
        Intent tip = LaunchApp.nextStarted();
        assertEquals(LogoutTipActivity.class.getName(), tip.getComponent().getClassName());
        LogoutTipActivity dialog = show(LogoutTipActivity.class, tip);
        assertNothingMoreStarted(); // the tip's own resume is refused too, and opens no second tip
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only one AuthorizeActivity start may follow the OK click, which the next check confirms.
        Intent next = LaunchApp.nextStarted();
        assertEquals(AuthorizeActivity.class.getName(), next.getComponent().getClassName());
        assertNothingMoreStarted();
        // in place of every open screen, as Settings' sign-out does
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(dialog.isFinishing());
        assertNull(UserSession.getInstance().getToken());
    }

    /**
     * The log page must show the log, upload it to the backend after confirmation, and empty it
     * after a confirmed delete.
     */
    @Test
    public void logsAreShownUploadedToTheBackendAndDeleted() throws Exception {
        signIn(createAccount("+15550100045", "ros", "Ros", "secret45"));
        final SettingActivity settings = open();
        settings.findViewById(R.id.logs_entry).performClick();
        // logText gives "" until the log view exists, so this wait also covers the page loading.
        waitUntil("the log", () -> logText(settings).contains("settings.on_logs"));
        shadowOf(settings).clickMenuItem(R.id.action_upload);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The backend records each upload, and exactly one must arrive after the single
        // confirmation.
        waitUntil("the upload", () -> servers.getBackend().uploadedLogs().size() == 1);
        assertTrue(servers.getBackend().uploadedLogs().get(0).contains("settings.on_logs"));
        shadowOf(settings).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the log emptied", () -> !logText(settings).contains("settings.on_logs"));
    }

    /**
     * Thirty rounds of idling the main looper and sleeping 100 ms give background work about three
     * seconds to post its results. Only then is the next started activity checked to be absent.
     * Reading it also removes it from the queue.
     */
    private static void assertNothingMoreStarted() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Returns "" while the log view is absent, so polling conditions that call this never fail on
     * a null view.
     */
    private static String logText(SettingActivity settings) {
        android.widget.TextView log = settings.findViewById(R.id.log_text_view);
        return log == null ? "" : log.getText().toString();
    }

    /**
     * A delete confirmation cancelled with back must not stop a later delete click from showing a
     * dialog again. The second dialog must be a new instance.
     */
    @Test
    public void aLogDeleteClosedWithBackCanBeStartedAgain() throws Exception {
        signIn(createAccount("+15550100046", "sal", "Sal", "secret46"));
        final SettingActivity settings = open();
        settings.findViewById(R.id.logs_entry).performClick();
        waitUntil("the log", () -> logText(settings).contains("settings.on_logs"));
        shadowOf(settings).clickMenuItem(R.id.action_delete);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        first.cancel();
        // Idling lets the cancel callbacks run before the menu item is clicked again.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(settings).clickMenuItem(R.id.action_delete);
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }
}
