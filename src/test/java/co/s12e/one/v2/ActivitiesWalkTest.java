/*
 * Walks every activity in the app's manifest and starts it with Robolectric, using the intent its
 * callers would send where one is known and an empty intent otherwise. seed starts the stub
 * backend, points the API URL at it and stores a signed-in user, a contact and one piece of
 * content, so screens that load data find it. For each activity the walk waits up to five seconds
 * until it has content views, shows a dialog or finishes, and counts it as failing if it threw, if
 * another thread threw meanwhile, or if it did none of these. All failures are collected and
 * reported together at the end, so one broken screen does not hide the others.
 */
package co.s12e.one.v2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import co.s12e.one.activities.chat.ChatConstants;
import co.s12e.one.core.config.PreferenceStore;
import co.s12e.one.data.ContentRepository;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.features.ActivityCenter.NoteActivity;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;
import co.s12e.one.v2.features.AddContacts.SearchContactsActivity;
import co.s12e.one.v2.features.AddContacts.SearchContactsResultActivity;
import co.s12e.one.v2.features.Authorization.AuthorizeActivity;
import co.s12e.one.v2.features.Authorization.SignIn.SignInActivity;
import co.s12e.one.v2.features.Authorization.SignUp.SignUpActivity;
import co.s12e.one.v2.features.Browser.SearchLinkActivity;
import co.s12e.one.v2.features.ContentCreation.CreateContentActivity;
import co.s12e.one.v2.features.ContentDetail.ContentDetailActivity;
import co.s12e.one.v2.features.FTUE.NewUserActionsActivity;
import co.s12e.one.v2.features.ForwardContent.ForwardActivity;
import co.s12e.one.v2.features.ImagePicker.ImagePickerViewerActivity;
import co.s12e.one.v2.features.MainPage.MainPageExtras;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;
import co.s12e.one.v2.features.Search.SearchContentActivity;
import co.s12e.one.v2.features.Setting.SettingActivity;
import co.s12e.one.v2.features.Setting.UpdateTipActivity;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.model.UserStore;
import co.s12e.one.v2.model.WebFile;
import co.s12e.one.v2.view.activity.AddressBookInviteActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

/**
 * Starts every activity of the manifest with the intent its callers send, and lists each one that
 * throws or shows nothing (no view in its content, no dialog, not routed on).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesWalkTest {

    private StubServers servers;
    /**
     * Synchronized because uncaught exceptions arrive from worker threads while the test thread
     * reads and clears the list.
     */
    private final List<Throwable> background = Collections.synchronizedList(new ArrayList<Throwable>());

    @Before
    public void seed() throws Exception {
        servers = StubServers.start();
        // Points the app's backend calls at the local stub server.
        PreferenceStore.getInstance().putString("api_url", servers.getBackendUrl());
        UserSession.getInstance().start("me", "token");
        UserStore.addUser(UserStore.fromJson(user("me", "Ann"))).toBlocking().first();
        UserStore.addUser(UserStore.fromJson(user("a1", "Bob"))).toBlocking().first();
        ContactStore.insertAppContact("a1", "Bob").toBlocking().first();
        // One content "c1" by "me" shared with "a1", which intents() reads for the forward and
        // detail screens.
        ContentStore.saveFromServer(new JSONArray().put(new JSONObject().put("id", "c1").put("author", user("me", "Ann"))
                .put("privacy", 2).put("type", "text").put("content", new JSONObject().put("text", "Hello").toString())
                .put("create", System.currentTimeMillis()).put("expire", 0).put("auth", new JSONArray().put("a1"))
                .put("state", 1))).toBlocking().first();
        // Exceptions thrown on other threads are recorded instead of lost, so the walk can blame
        // the activity that was running.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> background.add(e));
    }

    @After
    public void stopServers() {
        // Removes the handler so later tests do not record into this list.
        Thread.setDefaultUncaughtExceptionHandler(null);
        UserSession.getInstance().end();
        servers.stop();
    }

    private static JSONObject user(String id, String name) throws Exception {
        return new JSONObject().put("id", id).put("userid", "u" + id).put("name", name).put("gender", "female");
    }

    /** The intent a static starter sends from an activity (it calls startActivity itself). */
    private static Intent started(java.util.function.Consumer<Activity> starter) {
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        starter.accept(caller);
        return shadowOf(caller).getNextStartedActivity();
    }

    /**
     * Puts the same intent under several class names, for a screen and its tutorial subclass.
     */
    private static void put(Map<String, Intent> table, Intent intent, String... classNames) {
        for (String name : classNames) {
            table.put(name, intent);
        }
    }

    /**
     * Intents by activity class name; a null value marks an activity the walk skips, and a name
     * with no entry is started with an empty intent.
     */
    private Map<String, Intent> intents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Loads "c1" as saved in seed.
        Content content = ContentRepository.getInstance().getContent("c1");
        Map<String, Intent> t = new HashMap<>();
        String v2 = "co.s12e.one.v2.features.";
        put(t, NoteActivity.newIntent(app), NoteActivity.class.getName());
        put(t, AddContactsActivity.createIntent(app, "main.action_bar"), AddContactsActivity.class.getName());
        put(t, SearchContactsActivity.createIntent(app), SearchContactsActivity.class.getName());
        put(t, SearchContactsResultActivity.createIntent(app, Collections.singletonList(UserStore.fromJson(user("a1", "Bob")))),
                SearchContactsResultActivity.class.getName());
        put(t, started(AuthorizeActivity::start), AuthorizeActivity.class.getName());
        put(t, SignInActivity.createIntent(app), SignInActivity.class.getName());
        put(t, SignUpActivity.createIntent(app), SignUpActivity.class.getName());
        put(t, SearchLinkActivity.createIntent(app, 0, "", null), SearchLinkActivity.class.getName());
        // ChatActivity is named by string and needs only the contact id.
        put(t, new Intent().putExtra("contactId", "a1"), "co.s12e.one.activities.chat.ChatActivity");
        put(t, new Intent(ChatCreationIntents.ACTION_CREATE_CHAT),
                v2 + "ChatCreation.CreateChatActivity", v2 + "ChatCreation.TutorialCreateChatActivity");
        // The extras InputChatActivity reads: one target, no out-of-app targets, no suggestion
        // chosen.
        Bundle input = new Bundle();
        input.putStringArray("targets", new String[]{"a1"});
        input.putStringArray("outAppTargets", new String[0]);
        input.putInt("selectionFromSuggestion", 0);
        input.putBoolean("suggestion_visible_yet", false);
        put(t, new Intent(ChatConstants.ACTION_INPUT_CHAT).putExtras(input),
                v2 + "ChatCreation.InputChatActivity", v2 + "ChatCreation.TutorialInputChatActivity");
        // every caller starts CreateContentActivity.getActivityClass(), the tutorial subclass; no intent names the base
        put(t, null, CreateContentActivity.class.getName());
        put(t, new Intent(CreateContentActivity.ACTION_CREATE).addCategory(CreateContentActivity.CATEGORY_LINK),
                v2 + "ContentCreation.TutorialCreateContentActivity");
        put(t, started(caller -> ContentDetailActivity.start(caller, "c1", "search", "content", null, null)),
                ContentDetailActivity.class.getName(), v2 + "ContentDetail.TutorialContentDetailActivity");
        put(t, NewUserActionsActivity.createIntent(app, NewUserActionsActivity.LaunchSource.SignIn, Collections.emptyList()),
                NewUserActionsActivity.class.getName());
        put(t, ForwardActivity.createForwardIntent(app, content), ForwardActivity.class.getName());
        put(t, new Intent(ChatCreationIntents.ACTION_CREATE_CHAT).putExtra("ContentViewType", content.type.intValue())
                .putExtra("ContentID", content.id), v2 + "ForwardContent.ForwardContentActivity");
        put(t, new Intent().putExtra("images", new String[]{servers.getBackendUrl() + "a.png"}).putExtra("selection", 0),
                v2 + "ImageBrowser.ImageBrowserActivity");
        ArrayList<WebFile> pictures = new ArrayList<>(Collections.singletonList(WebFile.createWebFileFromSource(servers.getBackendUrl() + "a.png")));
        put(t, ImagePickerViewerActivity.createIntent(app, pictures, 0, new ArrayList<WebFile>(), Content.Type.IMAGE),
                ImagePickerViewerActivity.class.getName());
        put(t, new Intent().putExtra("source", "post"), v2 + "ImagePicker.SearchImageActivity");
        // Target ids plus one latitude and longitude pair.
        put(t, new Intent().putExtra("id", new String[]{"a1"}).putExtra("coordinates", new double[]{48.85, 2.35}),
                v2 + "MFS.LocationTargeting.TutorialLocationTargetingActivity");
        put(t, new Intent(MainPageExtras.ACTION_LAUNCH).putExtra("noteType", "launcher"),
                v2 + "MainPage.MainActivity", v2 + "MainPage.TutorialMainActivity");
        put(t, ProfileInfoActivity.createUserIdIntent(app, "a1"), ProfileInfoActivity.class.getName());
        put(t, SearchContentActivity.newIntent(app), SearchContentActivity.class.getName());
        put(t, SettingActivity.newIntent(app), SettingActivity.class.getName());
        put(t, AddressBookInviteActivity.createIntent(app), AddressBookInviteActivity.class.getName());
        put(t, started(UpdateTipActivity::start), UpdateTipActivity.class.getName());
        return t;
    }

    @Test
    public void everyActivityStartsAndShowsItsLayout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // read before intents() builds a caller activity, which Robolectric adds to the package
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        Map<String, Intent> intents = intents();
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // Null marks an activity that is skipped on purpose; without this check it would reach
            // new Intent(null) below.
            if (intents.containsKey(info.name) && intents.get(info.name) == null) {
                continue;
            }
            // Copies the caller's intent, or an empty one, and aims it at this activity so other
            // fields are kept.
            Intent intent = new Intent(intents.containsKey(info.name) ? intents.get(info.name) : new Intent()).setClassName(app, info.name);
            // Clears exceptions from the previous activity so they are not blamed on this one.
            background.clear();
            try {
                Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
                ViewGroup content = activity.findViewById(android.R.id.content);
                // a launcher routes on from its worker: give it up to five seconds
                for (int i = 0; i < 50 && content.getChildCount() == 0 && !activity.isFinishing() && !dialogShown(); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(100);
                }
                shadowOf(Looper.getMainLooper()).idle();
                if (!background.isEmpty()) {
                    throw background.get(0);
                }
                // Showing nothing means no views in the content, no open dialog and not finishing,
                // where finishing covers routing on.
                if (content.getChildCount() == 0 && !dialogShown() && !activity.isFinishing()) {
                    failures.add(info.name + ": shows nothing");
                }
                // Logs what each activity ended with, so the output shows layout, dialog or
                // finished for each one.
                System.out.println("walked " + info.name + ": " + (content.getChildCount() > 0 ? "layout " : "")
                        + (dialogShown() ? "dialog " : "") + (activity.isFinishing() ? "finished" : ""));
            } catch (Throwable e) {
                // Throwable is caught so one failing activity, even an Error, is noted and the
                // walk goes on.
                failures.add(info.name + ": " + firstLines(e));
            }
            // Clears the started intents and dialogs so the next activity is not judged by this
            // one's dialog.
            shadowOf(app).clearNextStartedActivities();
            ShadowDialog.reset();
        }
        if (!failures.isEmpty()) {
            // Gives the number failing out of all manifest activities, with one line per failure.
            fail(failures.size() + " of " + activities.length + " activities fail:\n" + String.join("\n", failures));
        }
    }

    private static boolean dialogShown() {
        // Only the newest dialog is checked, and it must be showing now.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private static String firstLines(Throwable e) {
        Throwable root = e;
        // Follows the cause chain to its end, stopping if a cause points to itself.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        // The outer exception, its root cause when different, and at most four frames of the root
        // keep each failure short.
        StringBuilder text = new StringBuilder(e.toString());
        if (root != e) {
            text.append("\n      caused by ").append(root);
        }
        StackTraceElement[] trace = root.getStackTrace();
        for (int i = 0; i < Math.min(4, trace.length); i++) {
            text.append("\n      at ").append(trace[i]);
        }
        return text.toString();
    }
}
