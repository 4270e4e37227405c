/*
 * Tests the main page that FriendsTest.main() opens with Ann signed in as Bob's friend. The tests
 * cover the toolbar entries and the screens they start, and the intent extras that move a post to
 * the top of the feed, switch the pager to the chat list or start a chat. They also cover the
 * create menu and the Back presses after it. Each test drives the single ActivityController kept
 * in page, so main() must run before page.newIntent or page.recreate is called. Contents are
 * posted to the backend before main(), so the feed can show them once it loads.
 */
package co.s12e.one.v2.features.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import co.s12e.one.LaunchApp;
import co.s12e.one.R;
import co.s12e.one.activities.chat.ChatActivity;
import co.s12e.one.v2.features.ActivityCenter.NoteActivity;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;
import co.s12e.one.v2.features.AppLauncher.AppLaunchActivity;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;
import co.s12e.one.v2.features.Search.SearchContentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main page: its menu, the intent extras the app sends it, the create menu. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest extends FriendsTest {

    @Test
    public void menuEntriesStartTheirScreens() throws Exception {
        MainActivity main = main();
        // The two arrays are parallel: clicking items[i] must start screens[i], so both keep the
        // same order and length.
        int[] items = {R.id.action_search, R.id.action_notification, R.id.action_profile, R.id.action_add_contact};
        Class<?>[] screens = {SearchContentActivity.class, NoteActivity.class, ProfileInfoActivity.class, AddContactsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            // getNextStartedActivity pops the intent recorded for the click just made, so each
            // pass reads its own entry's intent.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The started screen is also built from the intent it got, to check that it does not
            // finish at once on the extras the main page passes.
            assertFalse(screens[i].getName(), show(screens[i].asSubclass(Activity.class), intent).isFinishing());
        }
        // A second click on the profile entry checks that the extra names the signed-in user's own
        // uid, Ann's.
        shadowOf(main).clickMenuItem(R.id.action_profile);
        assertEquals("my profile", ann.getString("uid"), shadowOf(main).getNextStartedActivity().getStringExtra("user_id"));
    }

    @Test
    public void theExtrasTheAppSendsDoWhatTheySay() throws Exception {
        // The poll is posted before the text post, so it is the older of the two; EXTRA_SHOW_FEED
        // with its postId must then bring it above the newer one.
        String older = poll(bob, ann);
        call(bob, "POST", "contents", new JSONObject().put("type", "text").put("recipients", new JSONArray().put(ann.getString("uid")))
                .put("content", new JSONObject().put("description", "Hello Ann").toString()));
        MainActivity main = main();
        View feed = main.getWindow().getDecorView();
        waitUntil("both in the feed", () -> texts(feed).contains("Tea or coffee?") && texts(feed).contains("Hello Ann"));
        // newIntent hands the extras to the running page instead of building a new one.
        page.newIntent(new Intent().putExtra(MainPageExtras.EXTRA_SHOW_FEED, true).putExtra("postId", older));
        // Order is read from where each text first appears in the page's joined texts; a smaller
        // index is earlier in the view tree.
        waitUntil("the post on top", () -> texts(feed).indexOf("Tea or coffee?") < texts(feed).indexOf("Hello Ann"));
        page.newIntent(new Intent().putExtra(MainPageExtras.EXTRA_SHOW_CHATS, true));
        // Page 1 of the pager is where EXTRA_SHOW_CHATS must lead; the check reads it right after
        // newIntent.
        assertEquals(1, main.<ViewPager>findViewById(R.id.view_pager).getCurrentItem());
        page.newIntent(new Intent().putExtra(MainPageExtras.EXTRA_OPEN_CHAT, true).putExtra("contactId", bob.getString("uid")));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.getString("uid"), chat.getStringExtra("contactId"));
        // the launcher (as a chat notification opens it) passes the chat list on to a new main page
        show(AppLaunchActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppLaunchActivity.class)
                .putExtra(MainPageExtras.EXTRA_SHOW_CHAT_LIST, true));
        // The class to build is read from the intent the launcher started, so the MainActivity
        // subclass it chose is the one shown.
        Intent launched = LaunchApp.nextStarted();
        MainActivity fresh = show(Class.forName(launched.getComponent().getClassName()).asSubclass(MainActivity.class), launched);
        // The new page must be on page 1 straight away, so the chat-list extra has to reach it
        // through the launcher.
        assertEquals(1, fresh.<ViewPager>findViewById(R.id.view_pager).getCurrentItem());
    }

    @Test
    public void aRecreatedMainPageStillPutsTheAskedPostOnTop() throws Exception {
        String older = poll(bob, ann);
        call(bob, "POST", "contents", new JSONObject().put("type", "text").put("recipients", new JSONArray().put(ann.getString("uid")))
                .put("content", new JSONObject().put("description", "Hello Ann").toString()));
        main();
        // the feed page is now the one the fragment manager restores
        View feed = page.recreate().get().getWindow().getDecorView();
        // The feed is taken from the recreated instance, because the views of the one before
        // recreate() are gone.
        waitUntil("both in the feed", () -> texts(feed).contains("Tea or coffee?") && texts(feed).contains("Hello Ann"));
        page.newIntent(new Intent().putExtra(MainPageExtras.EXTRA_SHOW_FEED, true).putExtra("postId", older));
        waitUntil("the post on top", () -> texts(feed).indexOf("Tea or coffee?") < texts(feed).indexOf("Hello Ann"));
    }

    @Test
    public void theCreateMenuClosesOnBack() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.fab).performClick();
        // A second of main-looper time passes before the create menu's visibility is read.
        CreateContentTest.idle(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cms).getVisibility());
        // a toggle within 500 ms of the last one is ignored
        Thread.sleep(600);
        // With the create menu open, Back must close it and bring the add button back rather than
        // leave.
        main.onBackPressed();
        CreateContentTest.idle(1000);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.cms).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        // the next back asks to press again to leave
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertEquals(main.getString(R.string.t_close_app_confirmation), ShadowToast.getTextOfLatestToast());
    }
}
