/*
 * Robolectric tests that feed each push SDK's intents, alarms and explicit broadcasts into the
 * app's manifest components, then check the result on the test backend, in notifications or in the
 * local search provider. Each test builds its accounts and signs in with the inherited helpers,
 * delivers one intent, then either polls the backend through waitUntil and call or reads
 * Robolectric shadows. broadcast idles the main looper after sending, so every receiver has run
 * before the next assertion. Notifications come from EntryPointsTest.lastNotification, and their
 * action intents are replayed with tap.
 */
package co.s12e.one.entry;

import static co.s12e.one.entry.EntryPointsTest.lastNotification;
import static co.s12e.one.entry.EntryPointsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.BackendTest;
import co.s12e.one.LaunchApp;
import co.s12e.one.R;
import co.s12e.one.push.fcm.FirebaseInstanceIDListenerService;
import co.s12e.one.receiver.FriendRequestActions;
import co.s12e.one.services.ChatService;
import co.s12e.one.services.OutAppViewService;
import co.s12e.one.v2.AnalyticsEvents;
import co.s12e.one.receiver.NotificationDismissReceiver;
import co.s12e.one.receiver.ScheduledJobsReceiver;
import co.s12e.one.receiver.scheduled_jobs.FriendsRequestsReceiver;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;
import co.s12e.one.v2.network.FetchFriendsRequest;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.google.firebase.iid.FirebaseInstanceId;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** Push messages and tokens as each push SDK delivers them, alarms and broadcasts, and the local search provider. */
@RunWith(RobolectricTestRunner.class)
public class PushAndReceiversTest extends BackendTest {
    /**
     * The Robolectric application, used as the context for sending broadcasts and for reaching
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Setting the package keeps an implicit action inside this app's own receivers. Idling the
     * main looper runs the queued onReceive calls at once; without it, the assertions that follow
     * would run before any receiver.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Number of notifications still shown; tests expect 0 after an action or the dismiss receiver
     * has taken one away.
     */
    private int notifications() {
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length;
    }

    /**
     * Each SDK's token in turn must replace the one the backend stores for the signed-in user.
     */
    @Test
    public void pushTokensReachTheBackend() throws Exception {
        final JSONObject me = createAccount("+14155550201", "ann", "Ann", "secret1");
        signIn(me);
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        // Resolving the action through the package manager checks the manifest wiring before the
        // service is started by hand.
        assertEquals(FirebaseInstanceIDListenerService.class.getName(),
                app.getPackageManager().resolveService(refresh.setPackage(app.getPackageName()), 0).serviceInfo.name);
        // buildService runs onCreate and then onStartCommand with flags 0 and start id 1 in this
        // thread.
        Robolectric.buildService(FirebaseInstanceIDListenerService.class, refresh).create().startCommand(0, 1);
        // The backend call is repeated until its stored token equals the local FCM token.
        waitUntil("the FCM token", () -> FirebaseInstanceId.getInstance().getToken().equals(call(me, "GET", "push/token", null).getString("token")));

        // Huawei sends the token as UTF-8 bytes in device_token, and it replaces the FCM token, so
        // this wait checks the newest value.
        broadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("device_token", "huawei-1".getBytes(StandardCharsets.UTF_8)));
        waitUntil("the Huawei token", () -> "huawei-1".equals(call(me, "GET", "push/token", null).getString("token")));
        // Xiaomi's register result, on the SDK's RECEIVE_MESSAGE action
        broadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("command", new MiPushCommandMessage("register", java.util.Arrays.asList("xiaomi-1"), 0)));
        // The register command's first argument, xiaomi-1, must become the stored token.
        waitUntil("the Xiaomi token", () -> "xiaomi-1".equals(call(me, "GET", "push/token", null).getString("token")));
    }

    /**
     * A token made before sign-in is sent only once the launcher screen opens after sign-in.
     */
    @Test
    public void tokenFromBeforeSignInReachesTheBackendFromTheFirstScreen() throws Exception {
        // before sign-in the token is only kept
        Robolectric.buildService(FirebaseInstanceIDListenerService.class).create().startCommand(0, 1);
        final JSONObject me = createAccount("+14155550210", "ann", "Ann", "secret1");
        signIn(me);
        // deliver resolves the launcher intent to a component, and that class is then shown, so
        // the test follows whichever activity the manifest names.
        Intent main = EntryPointsTest.deliver(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()));
        show(Class.forName(main.getComponent().getClassName()).asSubclass(android.app.Activity.class), main);
        waitUntil("the FCM token", () -> FirebaseInstanceId.getInstance().getToken().equals(call(me, "GET", "push/token", null).getString("token")));
    }

    @Test
    public void friendRequestPushIsAcceptedFromItsNotification() throws Exception {
        JSONObject ann = createAccount("+14155550202", "ann", "Ann", "secret1");
        final JSONObject bob = createAccount("+14155550203", "bob", "Bob", "secret1");
        // Ann sends the request from her account, then Bob signs in, so the push is handled on
        // Bob's phone.
        String requestId = call(ann, "POST", "friends/requests", new JSONObject().put("to", bob.getString("uid")))
                .getJSONObject("request").getString("id");
        signIn(bob);
        // Huawei's pass-through message, the bytes of the push JSON
        broadcast(new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg_data", new JSONObject().put("type", "friend_request")
                .put("request_id", requestId).put("title", "Ann").put("text", "Ann wants to be your friend").toString().getBytes(StandardCharsets.UTF_8)));
        Notification note = lastNotification();
        // "Later" puts the request off on the backend and takes the notification away
        broadcast(tap(note.actions[1].actionIntent).setPackage(app.getPackageName()));
        // A positive later value on the first received request means the put-off reached the
        // backend.
        waitUntil("the request put off", () -> call(bob, "GET", "friends/requests?box=received", null)
                .getJSONArray("requests").getJSONObject(0).getLong("later") > 0);
        assertEquals(0, notifications());
        // The same push is sent again, because Later took the first notification away.
        broadcast(new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg_data", new JSONObject().put("type", "friend_request")
                .put("request_id", requestId).put("title", "Ann").put("text", "Ann wants to be your friend").toString().getBytes(StandardCharsets.UTF_8)));
        note = lastNotification();
        assertEquals("Accept", note.actions[0].title.toString());

        // Accept is action 0; Bob then has exactly one friend and the notification is gone.
        broadcast(tap(note.actions[0].actionIntent).setPackage(app.getPackageName()));
        waitUntil("the request accepted", () -> call(bob, "GET", "friends", null).getJSONArray("friends").length() == 1);
        assertEquals(0, notifications());
    }

    @Test
    public void firebaseMessageShowsANotificationAndPushyStartsItsTask() throws Exception {
        signIn(createAccount("+14155550204", "ann", "Ann", "secret1"));
        // FCM carries the push JSON as a string in the default extra.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("default", new JSONObject().put("type", "friends_vote").put("text", "Bob voted").toString());
        Robolectric.buildService(co.s12e.one.push.fcm.FirebaseMessageListenerService.class, message).create().startCommand(0, 1);
        assertEquals("Bob voted", shadowOf(lastNotification()).getContentText().toString());

        // The pushy.me receiver must start PushyNotificationService and hold a wake lock while it
        // does.
        broadcast(new Intent("pushy.me").putExtra("message", "hello"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(com.welrira.pushy.services.PushyNotificationService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildService(com.welrira.pushy.services.PushyNotificationService.class, started).create().startCommand(0, 1);
        // The newest headless task is the last one in STARTED_TASKS; its key and data must carry
        // the message through.
        HeadlessJsTaskConfig task = HeadlessJsTaskService.STARTED_TASKS.get(HeadlessJsTaskService.STARTED_TASKS.size() - 1);
        assertEquals("PushyPushReceiver", task.getTaskKey());
        assertEquals("hello", task.getData().get("message"));
    }

    @Test
    public void pollPushShowsThePollOutsideTheAppAndChatPushStartsTheChat() throws Exception {
        JSONObject ann = createAccount("+14155550208", "ann", "Ann", "secret1");
        JSONObject bob = createAccount("+14155550209", "bob", "Bob", "secret1");
        // Ann's poll has one option, goes to Bob only and expires after 3600000 ms, one hour.
        String poll = call(ann, "POST", "contents", new JSONObject().put("type", "poll")
                .put("content", new JSONObject().put("desc", "Lunch?").put("options", new org.json.JSONArray()
                        .put(new JSONObject().put("flag", 1).put("text", "Yes").put("color", 1))).toString())
                .put("recipients", new org.json.JSONArray().put(bob.getString("uid"))).put("expiration", 3600000))
                .getJSONObject("content").getString("id");
        signIn(bob);
        // Services started by sign-in are cleared, so the next started service is the one the push
        // caused.
        shadowOf(app).clearStartedServices();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("default", new JSONObject().put("type", "poll").put("content_id", poll).toString());
        Robolectric.buildService(co.s12e.one.push.fcm.FirebaseMessageListenerService.class, message).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OutAppViewService.class.getName(), started.getComponent().getClassName());
        // The category marks the start as an out-of-app poll for analytics.
        assertTrue(started.hasCategory(AnalyticsEvents.IntentCategories.OUT_APP_POLL));
        // the poll is not on the phone: it is fetched, then the service shows it (out of the app with the screen on: the summary toast)
        Robolectric.buildService(OutAppViewService.class, started).create().startCommand(0, 1);
        // The service starts itself again once the fetched poll is stored; that second start is
        // taken and run with start id 2.
        waitUntil("the poll fetched", () -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(OutAppViewService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
        // The toast's poll_question view holds the poll's desc.
        assertEquals("Lunch?", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.poll_question)).getText().toString());

        // A chat push from Huawei carries only its type and must start ChatService.
        broadcast(new Intent("com.huawei.android.push.intent.RECEIVE")
                .putExtra("msg_data", new JSONObject().put("type", "chat").toString().getBytes(StandardCharsets.UTF_8)));
        assertEquals(ChatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void xiaomiMessageShowsItsNotificationAndKeepsThePageToOpen() throws Exception {
        signIn(createAccount("+14155550207", "ann", "Ann", "secret1"));
        java.util.Map<String, String> extra = new java.util.HashMap<>();
        // notify_foreground names the chatList page, which the receiver keeps as a pending
        // forward.
        extra.put("notify_foreground", "a=1;S.page_forward_xiaomi=chatList");
        broadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").putExtra("message", new com.xiaomi.mipush.sdk.MiPushMessage(
                new JSONObject().put("type", "new_comment").put("text", "Bob commented").toString(), extra)));
        assertEquals("Bob commented", shadowOf(lastNotification()).getContentText().toString());
        assertTrue(co.s12e.one.push.xiaomipush.XiaomiPushReceiver.isChatList());
        assertTrue(co.s12e.one.push.xiaomipush.XiaomiPushReceiver.isForwardPending());
        // a click and a failed command reach the receiver too
        com.xiaomi.mipush.sdk.MiPushMessage clicked = new com.xiaomi.mipush.sdk.MiPushMessage("{}", null);
        // Marking the message notified sends it down the notification-click path, logged as
        // onNotificationMessageClicked.
        clicked.setNotified(true);
        broadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("message", clicked));
        // An error command with no result list and code 70000001 must be logged with that code.
        broadcast(new Intent("com.xiaomi.mipush.ERROR").putExtra("command", new MiPushCommandMessage("register", null, 70000001)));
        // Logs from both tags are joined, so each expected line can come from either tag.
        String logs = ShadowLog.getLogsForTag("XiaomiPush").toString() + ShadowLog.getLogsForTag("push");
        assertTrue(logs, logs.contains("onNotificationMessageClicked") && logs.contains("PUSH_XIAOMI_ERROR: 70000001"));
    }

    @Test
    public void weeklyAlarmShowsPendingFriendRequestsAndItsTapOpensTheProfile() throws Exception {
        JSONObject ann = createAccount("+14155550205", "ann", "Ann", "secret1");
        JSONObject bob = createAccount("+14155550206", "bob", "Bob", "secret1");
        call(ann, "POST", "friends/requests", new JSONObject().put("to", bob.getString("uid")));
        signIn(bob);
        // Pending friend requests are fetched to the phone before the weekly alarm reads them.
        new FetchFriendsRequest().execute();

        // An explicit broadcast to ScheduledJobsReceiver schedules the recurring alarms.
        broadcast(new Intent(app, ScheduledJobsReceiver.class));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm weekly = null;
        // The alarm whose saved intent targets FriendsRequestsReceiver is picked; if several
        // match, the last one is kept.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (FriendsRequestsReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                weekly = alarm;
            }
        }
        assertNotNull("no weekly alarm", weekly);
        // One week less one second: 7 × 86,400,000 − 1000 = 604,799,000 ms.
        assertEquals(AlarmManager.INTERVAL_DAY * 7 - 1000, weekly.getIntervalMs());

        // Broadcasting the alarm's saved intent fires it as the AlarmManager would.
        broadcast(shadowOf(weekly.operation).getSavedIntent());
        Notification note = lastNotification();
        assertEquals("Friend requests", shadowOf(note).getContentTitle().toString());
        // setup takes the launch activity through to resumed, which starts the activities it
        // opens.
        Robolectric.buildActivity(co.s12e.one.v2.features.AppLauncher.NotificationLaunchActivity.class, tap(note.contentIntent)).setup();
        Intent first = LaunchApp.nextStarted();
        Intent second = LaunchApp.nextStarted();
        // Two activities start and their order is not fixed, so the profile intent is taken from
        // either.
        Intent profile = ProfileInfoActivity.class.getName().equals(first.getComponent().getClassName()) ? first : second;
        assertEquals(ProfileInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opened is the requester's, Ann's.
        assertEquals(ann.getString("uid"), profile.getStringExtra("user_id"));

        // the dismiss receiver takes a notification away
        android.service.notification.StatusBarNotification shown = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()[0];
        // Id and tag together name the notification, so the dismiss receiver can cancel exactly
        // that one.
        broadcast(new Intent(app, NotificationDismissReceiver.class).putExtra("notificationId", shown.getId()).putExtra("notificationTag", shown.getTag()));
        assertEquals(0, notifications());
    }

    /**
     * Inserts, updates, deletes and queries on the search provider's all path must keep the rows
     * consistent.
     */
    @Test
    public void localSearchProviderKeepsRows() {
        ContentResolver resolver = app.getContentResolver();
        // The authority comes from the app config, so the URI matches whatever authority the
        // provider is registered under.
        Uri all = Uri.parse("content://" + co.s12e.one.core.config.AppConfigHolder.getInstance().getSearchAuthority() + "/all");
        ContentValues row = new ContentValues();
        row.put("type", "contact");
        row.put("item_id", "u1");
        row.put("text", "Ann Lee");
        assertNotNull(resolver.insert(all, row));
        row.put("item_id", "u2");
        row.put("text", "Bob");
        resolver.insert(all, row);
        ContentValues renamed = new ContentValues();
        renamed.put("text", "Bobby");
        // The selection matches only u2, so exactly one row changes its text to Bobby.
        assertEquals(1, resolver.update(all, renamed, "item_id = ?", new String[]{"u2"}));
        assertEquals(1, resolver.delete(all, "item_id = ?", new String[]{"u1"}));
        // Only u2 is left, with its new text; try-with-resources closes the cursor.
        try (Cursor cursor = resolver.query(all, new String[]{"text"}, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Bobby", cursor.getString(0));
        }
        // A delete on the reset path, with no selection, must report 0 rows.
        assertEquals(0, resolver.delete(Uri.parse(all.toString().replace("/all", "/reset")), null, null));
    }
}
