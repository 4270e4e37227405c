/*
 * Exercises the content detail screen opened from a feed item's comment button, with Ann in the
 * app and Bob acting through backend calls. Each test first makes a content with poll and stores
 * its id, because comments, comment and the wait conditions build their backend paths from it.
 * open then leaves the main page for the detail screen and waits for given text. The controller is
 * kept in detail so close can take the screen down after each test. act, inDialog and
 * discussionSetting find the views that long presses and settings buttons bring up.
 */
package co.s12e.one.v2.features.MainPage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import co.s12e.one.R;
import co.s12e.one.v2.features.ContentDetail.CommentPagerAdapter;
import co.s12e.one.v2.features.ContentDetail.ContentDetailActivity;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import co.s12e.one.v2.events.CommentSavedEvent;
import co.s12e.one.v2.feed.ui.items.events.ContentEditEvent;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A content opened from the feed's comment button, with its comments, Ann in the app and Bob on the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ContentDetailTest extends FriendsTest {
    String id;
    /**
     * Set by open and read by close; stays null when a test never opened the screen.
     */
    ActivityController<? extends ContentDetailActivity> detail;
    View screen;

    /**
     * Clicks the first comment button in the feed, stops the main page's controller, builds the
     * activity the click started from its intent's class name, then waits until the screen's texts
     * contain shows.
     */
    void open(String shows) throws Exception {
        MainActivity main = main();
        View feed = main.getWindow().getDecorView();
        waitUntil("the content in the feed", () -> feed.findViewById(R.id.feed_list_item_footer_action_comment) != null);
        feed.findViewById(R.id.feed_list_item_footer_action_comment).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        page.pause().stop();
        // The class name is loaded and narrowed to ContentDetailActivity, so whichever subclass
        // the feed starts is the one built.
        detail = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(ContentDetailActivity.class), intent).setup();
        screen = detail.get().getWindow().getDecorView();
        waitUntil(shows, () -> texts(screen).contains(shows));
    }

    /** The screen leaves the bus, which outlives the test. */
    @After
    public void close() {
        // A test that fails before open leaves detail null; the guard keeps teardown from throwing
        // then.
        if (detail != null) {
            detail.pause().stop().destroy();
        }
    }

    /**
     * Reads the comment entries as who sees them, so each side can be checked on its own.
     */
    JSONArray comments(JSONObject who) throws Exception {
        return call(who, "GET", "contents/" + id + "/comments", null).getJSONArray("entries");
    }

    void comment(JSONObject from, String text) throws Exception {
        // The receiver is Ann's uid whoever posts.
        call(from, "POST", "contents/" + id + "/comments", new JSONObject().put("data", text).put("receiver", ann.getString("uid")));
    }

    /** Long-presses the comment and picks the action. */
    void act(String comment, int action) {
        ((View) FeedTest.find(screen, comment).getParent()).performLongClick();
        // The long press is expected to show an AlertDialog listing the comment actions; action is
        // the list position clicked.
        ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        actions.performItemClick(null, action, 0);
    }

    @Test
    public void aCommentShowsOnBothSidesAndItsAuthorOpens() throws Exception {
        id = poll(bob, ann);
        open("Tea or coffee?");
        ((EditText) detail.get().findViewById(R.id.comment_input)).setText("Coffee, surely");
        // Ann's comment goes out through the screen's input and send button, then is checked on
        // Bob's side through the backend.
        detail.get().findViewById(R.id.send_button).performClick();
        waitUntil("Ann's comment at Bob's", () -> comments(bob).toString().contains("Coffee, surely"));
        comment(bob, "Tea for me");
        // Bob's comment is made on the backend, so the test relies on the pause and resume to
        // bring it onto the screen.
        detail.pause().resume();
        waitUntil("Bob's comment at Ann's", () -> texts(screen).contains("Bob|Tea for me|"));
        // the comment's author name opens their profile
        ((ViewGroup) FeedTest.find(screen, "Tea for me").getParent()).getChildAt(0).performClick();
        // A one-slot array carries the started intent out of the lambda, which can only read
        // effectively final locals.
        Intent[] profile = new Intent[1];
        waitUntil("Bob's profile", () -> (profile[0] = shadowOf(detail.get()).getNextStartedActivity()) != null);
        assertEquals(ProfileInfoActivity.class.getName(), profile[0].getComponent().getClassName());
        assertEquals(bob.getString("uid"), profile[0].getStringExtra("user_id"));
    }

    @Test
    public void aRecreatedScreenShowsItsComments() throws Exception {
        id = poll(bob, ann);
        comment(bob, "Tea for me");
        open("Bob|Tea for me|");
        // recreate replaces the activity, so screen must be read again from the new instance
        // before waiting on its texts.
        detail.recreate();
        screen = detail.get().getWindow().getDecorView();
        waitUntil("the comments again", () -> texts(screen).contains("Bob|Tea for me|"));
    }

    @Test
    public void theAuthorDeletesOneCommentThenAllOfAFriends() throws Exception {
        id = poll(ann, bob);
        for (String text : new String[] {"one", "two", "three"}) {
            comment(bob, text);
        }
        open("three");
        // Action row 1 removes just that comment: Bob's side then holds two entries and "one|" is
        // gone from the screen.
        act("one", 1);
        waitUntil("one deleted", () -> comments(bob).length() == 2 && !texts(screen).contains("one|"));
        // Action row 2 on Bob's comment removes all of his, so the backend list empties and
        // "three|" goes too.
        act("two", 2);
        waitUntil("all deleted", () -> comments(bob).length() == 0 && !texts(screen).contains("three|"));
    }

    /** The view in the last shown dialog that has it (the screen's own tutorial dialog may come after). */
    static View inDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest dialog back, returning the view from the first one that is showing
        // and holds the id.
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i).findViewById(id);
            }
        }
    }

    /** The discussion's own settings button: each tab's page has one, in whichever order the pager added the pages. */
    View discussionSetting() {
        android.support.v4.view.ViewPager pager = detail.get().findViewById(R.id.view_pager);
        return ((CommentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.open_comment_setting);
    }

    @Test
    public void aGroupDiscussionIsMutedAndLeft() throws Exception {
        id = poll(bob, ann, true);
        // Bob's comment is posted with open set, and the test then expects it on the discussion
        // tab.
        call(bob, "POST", "contents/" + id + "/comments", new JSONObject().put("data", "Join us").put("open", true));
        open("Tea or coffee?");
        detail.get().<android.support.v4.view.ViewPager>findViewById(R.id.view_pager).setCurrentItem(0);
        // The click listener is waited for as well as visibility, because performClick on a view
        // with no listener does nothing.
        waitUntil("the discussion and its settings", () -> texts(screen).contains("Bob|Join us|")
                && discussionSetting().isShown() && discussionSetting().hasOnClickListeners());
        discussionSetting().performClick();
        inDialog(R.id.mute_comments).performClick();
        // Muting is checked both in the backend flag open_comments_mute and in the notice on the
        // screen.
        waitUntil("muted", () -> call(ann, "GET", "contents/" + id, null).getJSONObject("content").getBoolean("open_comments_mute")
                && texts(screen).contains("You muted this discussion."));
        discussionSetting().performClick();
        inDialog(R.id.exit_group).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("left", () -> comments(ann).length() == 0);
    }

    /** Runs of the screen's background tasks while the events go out one after another, then settle. */
    int runs(Object event) throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // Every task the screen starts through the overridden executor is counted, then run on its
        // own thread so it can finish while the loop below idles.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            runs.incrementAndGet();
            new Thread(task).start();
        });
        for (int i = 0; i < 3; i++) {
            EventBus.getDefault().post(event);
        }
        // Twenty rounds of 50 ms looper time plus a 50 ms sleep give the threads and their posted
        // results about a second of each to settle before the count is read.
        for (int i = 0; i < 20; i++) {
            CreateContentTest.idle(50);
            Thread.sleep(50);
        }
        return runs.get();
    }

    @Test
    public void refreshesAskedForWhileOneRunsMakeOneMoreRound() throws Exception {
        id = poll(bob, ann);
        open("Tea or coffee?");
        CreateContentTest.idle(500);
        // three asks: the first runs, the others set the pending flag that makes one more round
        assertEquals(2, runs(new ContentEditEvent(id)));
        // A saved comment is expected to take the same path: three posts, two runs.
        assertEquals(2, runs(new CommentSavedEvent(id, "c1")));
    }
}
