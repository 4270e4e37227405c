/*
 * Robolectric tests for the upgrade flow, poll reminders and location updates, run against the
 * test backend. The upgrade tests set a release on the backend, move local time to noon with
 * noon(), fire VersionCheckReceiver's show intent and follow the notification into
 * UpdateTipActivity's dialog. The poll tests build a poll from Ann to Bob with
 * pollFromAnnOnBobsPhone, then drive the reminder receivers by explicit broadcasts. The default
 * time zone is shared JVM state, so restoreZone puts it back after every test.
 */
package co.s12e.one.entry;

import static co.s12e.one.entry.EntryPointsTest.lastNotification;
import static co.s12e.one.entry.EntryPointsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import co.s12e.one.App;
import co.s12e.one.BackendTest;
import co.s12e.one.LaunchApp;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.receiver.ContentNotificationUpdateReceiver;
import co.s12e.one.receiver.VersionCheckReceiver;
import co.s12e.one.receiver.scheduled_jobs.UnansweredPollsReceiver;
import co.s12e.one.request.CheckUpdateEvent;
import co.s12e.one.v2.features.Setting.UpdateTipActivity;
import co.s12e.one.v2.model.ContentStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The upgrade notification and dialog from the backend's version info, poll reminders, location updates. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeAndPollsTest extends BackendTest {
    /**
     * Action passed to createUpgradeIntent to ask for the upgrade notification.
     */
    private static final String SHOW = "co.s12e.one.receiver.VersionCheckReceiver.ACTION_UPGRADE_SHOW_NOTIFICATION";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before noon() can change the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Keeps the broadcast inside the app and runs its receivers before returning.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StatusBarNotification[] notifications() {
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    /** Local time at noon, inside the hours the upgrade notification may show. */
    private static void noon() {
        // A zero cooldown keeps an earlier ignore from hiding the notification. The zone offset is
        // chosen so local time reads 12: at 09 UTC it is GMT+3, at 20 UTC GMT-8, and it stays
        // within GMT-11 to GMT+12.
        co.s12e.one.core.config.PreferenceStore.getInstance().putLong("upgrade_cooldown", 0L);
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
    }

    @Test
    public void forcedUpgradeNotificationOpensTheDialog() throws Exception {
        servers.getBackend().release(12300, "1.23.0", "Faster feed", 12300);
        noon();
        // the hourly alarm asks the backend; its answer shows the notification
        broadcast(VersionCheckReceiver.createUpgradeIntent(app, SHOW));
        // The receiver asks the backend first, so the test waits for the notification to appear.
        waitUntil("the upgrade notification", () -> notifications().length > 0);
        Notification note = lastNotification();
        assertEquals("Update required", shadowOf(note).getContentTitle().toString());

        // Action 0 removes the notification and starts UpdateTipActivity.
        broadcast(tap(note.actions[0].actionIntent));
        assertEquals(0, notifications().length);
        Intent next = LaunchApp.nextStarted();
        assertEquals(UpdateTipActivity.class.getName(), next.getComponent().getClassName());
        show(UpdateTipActivity.class, next);
        // The dialog's content must name the released version.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().contains("1.23.0"));
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        String events = ShadowLog.getLogsForTag("analytics").toString();
        // Analytics events are logged under the analytics tag; both the dialog's show event and
        // its quit event must be present.
        assertTrue(events, events.contains("!force_upgrade_dialog {"));
        assertTrue(events, events.contains("!force_upgrade_dialog.quit {"));
    }

    @Test
    public void doubleCheckReleaseAsksAgainAndOpensTheNewestDownloadOnOk() throws Exception {
        servers.getBackend().release(12300, "1.23.0", "Faster feed", 0, true);
        // CheckUpdateEvent loads the first release before the dialog opens.
        new CheckUpdateEvent().execute();
        show(UpdateTipActivity.class, new Intent(app, UpdateTipActivity.class));
        // a newer release meanwhile: Update downloads the version the backend gives when asked again
        servers.getBackend().release(12400, "1.24.0", "Faster chat", 0, true);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Update asks the backend again, so the download URL names 1.24.0, not the release the
        // dialog opened with.
        Intent download = LaunchApp.nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString(), download.getDataString().endsWith("download/1.24.0"));
    }

    @Test
    public void ignoredUpgradeIsNotShownAgainForADay() throws Exception {
        servers.getBackend().release(12300, "1.23.0", "Faster feed", 0);
        noon();
        broadcast(VersionCheckReceiver.createUpgradeIntent(app, SHOW));
        waitUntil("the upgrade notification", () -> notifications().length > 0);
        Notification note = lastNotification();
        assertEquals("Update available", shadowOf(note).getContentTitle().toString());
        // Action 1 ignores the upgrade; an immediate second check must show nothing.
        broadcast(tap(note.actions[1].actionIntent));
        assertEquals(0, notifications().length);
        broadcast(VersionCheckReceiver.createUpgradeIntent(app, SHOW));
        assertEquals(0, notifications().length);
    }

    /** Ann's open poll "Lunch?" to Bob, on Bob's phone signed in as Bob; returns its id. */
    private String pollFromAnnOnBobsPhone() throws Exception {
        JSONObject ann = createAccount("+14155550301", "ann", "Ann", "secret1");
        JSONObject bob = createAccount("+14155550302", "bob", "Bob", "secret1");
        String poll = call(ann, "POST", "contents", new JSONObject().put("type", "poll")
                .put("content", new JSONObject().put("desc", "Lunch?").put("options", new JSONArray()
                        .put(new JSONObject().put("flag", 1).put("text", "Yes").put("color", 1))).toString())
                .put("recipients", new JSONArray().put(bob.getString("uid"))).put("expiration", 3600000))
                .getJSONObject("content").getString("id");
        signIn(bob);
        // Bob's contents are saved locally, blocking until done, so the reminder receivers can
        // find the poll.
        ContentStore.saveFromServer(call(bob, "GET", "contents?offset=0&count=20", null).getJSONArray("contents")).toBlocking().first();
        return poll;
    }

    @Test
    public void unansweredPollIsRemindedUntilItIsGone() throws Exception {
        String poll = pollFromAnnOnBobsPhone();

        // The reminder is tagged with the poll id and names its sender.
        broadcast(new Intent(app, UnansweredPollsReceiver.class).putExtra("contentId", poll));
        StatusBarNotification[] shown = notifications();
        assertEquals(1, shown.length);
        assertEquals(poll, shown[0].getTag());
        assertTrue(shadowOf(shown[0].getNotification()).getContentText().toString().contains("Ann is waiting for your vote"));
        broadcast(new Intent(app, co.s12e.one.receiver.scheduled_jobs.ExpiringPollsReceiver.class).putExtra("contentId", poll));
        // The expiring reminder replaces the text of the same single notification.
        assertTrue(shadowOf(notifications()[0].getNotification()).getContentText().toString().endsWith("the poll from Ann ends soon: Lunch?"));

        ContentStore.remove(poll).toBlocking().first();
        // With the poll gone from the store, the update receiver takes its notification away.
        broadcast(new Intent(app, ContentNotificationUpdateReceiver.class).putExtra("relationId", poll));
        assertEquals(0, notifications().length);
    }

    @Test
    public void unansweredPollReminderAfterSignOutShowsNothing() throws Exception {
        String poll = pollFromAnnOnBobsPhone();
        // The semaphore has no permits, so the queued task blocks the request queue until release
        // and the sign-out's cleanup waits behind it.
        Semaphore busy = new Semaphore(0);
        App.getInstance().getRequestQueue().execute(busy::acquireUninterruptibly);
        LocationProvider.getInstance().logout();

        // the reminder fires while the sign-out's store cleanup still waits behind queued work
        broadcast(new Intent(app, UnansweredPollsReceiver.class).putExtra("contentId", poll));
        // Even with the poll still stored, a reminder after sign-out must show nothing.
        assertEquals(0, notifications().length);
        busy.release();
        // Once the queue is freed, the cleanup runs and the poll leaves the store.
        waitUntil("the stores emptied", () -> ContentStore.getContent(poll).toBlocking().first() == null);
    }

    @Test
    public void networkLocationUpdateIsStored() {
        // No location is stored at start, so the broadcast alone must provide one.
        assertFalse(LocationProvider.getInstance().hasLocation());
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.77);
        fix.setLongitude(-122.42);
        broadcast(new Intent("co.s12e.one.action.LOCATION_UPDATED").putExtra(LocationManager.KEY_LOCATION_CHANGED, fix));
        assertTrue(LocationProvider.getInstance().hasLocation());
    }
}
