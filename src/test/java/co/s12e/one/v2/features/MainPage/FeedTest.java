/*
 * Checks the main page's feed as Ann while Bob, and in one test Cy, act through backend calls
 * inherited from FriendsTest. Each test makes content on the backend, opens the main page and
 * waits for its text in the feed. It then votes, hides, shares or lets a timed post run out, and
 * checks the outcome on screen and on the backend. find is the shared text lookup, also used by
 * ContentDetailTest.
 */
package co.s12e.one.v2.features.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.ForwardContent.ForwardActivity;
import co.s12e.one.v2.features.ForwardContent.ForwardContentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main page's feed with two friends on the backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends FriendsTest {
    /**
     * Makes the poll with Bob and Ann in that order and returns its id, which the vote test uses
     * for its backend check.
     */
    String poll() throws Exception {
        return poll(bob, ann);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, children
     * in order; contentEquals takes any CharSequence such as styled text, and null means no match
     * under view.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The ViewGroup check in the loop condition ends the search at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aFriendsPollShowsAndAVoteCounts() throws Exception {
        String id = poll();
        MainActivity main = main();
        View feed = main.getWindow().getDecorView();
        // Option labels carry two spaces before the vote count.
        waitUntil("the poll in the feed", () -> texts(feed).contains("Tea or coffee?|Tea  (0)|Coffee  (0)|"));
        find(feed, "Coffee  (0)").performClick();
        // The vote is checked from Bob's side: the content's inner JSON string is parsed and its
        // votes array must hold one entry.
        waitUntil("the vote counted", () -> new JSONObject(call(bob, "GET", "contents/" + id, null).getJSONObject("content")
                .getString("content")).getJSONArray("votes").length() == 1);
        waitUntil("the vote shown", () -> texts(feed).contains("Coffee  (1)"));
    }

    @Test
    public void aHiddenContentLeavesTheFeed() throws Exception {
        poll();
        MainActivity main = main();
        View feed = main.getWindow().getDecorView();
        waitUntil("the poll in the feed", () -> texts(feed).contains("Tea or coffee?"));
        feed.findViewById(R.id.header_arrow).performClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The header menu's first item is clicked with a row view made by its adapter, then the
        // confirm dialog's positive button.
        menu.getListView().performItemClick(menu.getListView().getAdapter().getView(0, null, menu.getListView()), 0, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the poll gone from the feed", () -> !texts(feed).contains("Tea or coffee?"));
        // Ann's backend feed is empty afterwards, so the hide is kept on the backend and not only
        // on screen.
        assertEquals(0, call(ann, "GET", "contents?offset=0&count=20", null).getJSONArray("contents").length());
    }

    @Test
    public void aPublicPostIsForwardedInTheAppToAFriendWhoseFeedGetsItAndItsLinkGoesToAnotherApp() throws Exception {
        JSONObject cy = createAccount("+14155550103", "cyd", "Cy", "secret3");
        // Cy is a third account that asks Ann as a friend; the request id is kept for accepting on
        // Ann's phone.
        String cyRequest = call(cy, "POST", "friends/requests", new JSONObject().put("to", ann.getString("uid"))).getJSONObject("request").getString("id");
        // Bob's text post has privacy 2 and goes to Ann; its id is what the shared link and Cy's
        // feed are checked for.
        String id = call(bob, "POST", "contents", new JSONObject().put("type", "text").put("privacy", 2).put("recipients", new JSONArray()
                .put(ann.getString("uid"))).put("content", new JSONObject().put("text", "Look at this").toString())).getJSONObject("content").getString("id");
        // another app that takes text: a messenger of the share list
        android.content.ComponentName messenger = new android.content.ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager());
        // The messenger component is registered with a filter for ACTION_SEND of text/plain, so it
        // appears in the share grid.
        packages.addActivityIfNotPresent(messenger);
        android.content.IntentFilter takesText = new android.content.IntentFilter(android.content.Intent.ACTION_SEND);
        takesText.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        takesText.addDataType("text/plain");
        packages.addIntentFilterForActivity(messenger, takesText);
        // the shared row pool may hold rows an earlier test's main page made (their clicks start from that page)
        co.s12e.one.v2.feed.data.pool.FeedPoolHolder.getInstance().getViewCache().getRecycledViewPool().clear();
        MainActivity main = main();
        // Cy's request is accepted after the main page opens, giving Ann the two friends the
        // forward picker waits for.
        new co.s12e.one.tasks.FriendRequestAction(cyRequest, co.s12e.one.tasks.FriendRequestAction.Action.Accept).execute();
        View feed = main.getWindow().getDecorView();
        waitUntil("the post in the feed", () -> texts(feed).contains("Look at this"));
        feed.findViewById(R.id.feed_list_item_footer_action_share).performClick();
        android.content.Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), share.getComponent().getClassName());

        ForwardActivity grid = show(ForwardActivity.class, share);
        android.widget.GridView apps = grid.findViewById(R.id.grid_view);
        // The grid lists the app itself first and the messenger second.
        assertEquals("co.s12e.one com.whatsapp", ((android.content.pm.ResolveInfo) apps.getItemAtPosition(0)).activityInfo.packageName
                + " " + ((android.content.pm.ResolveInfo) apps.getItemAtPosition(1)).activityInfo.packageName);
        shadowOf(apps).performItemClick(1);
        android.content.Intent sent = shadowOf(grid).getNextStartedActivity();
        assertEquals(messenger, sent.getComponent());
        // Sending to the messenger passes the post's public link as text, ending in pub/ and the
        // content id.
        assertTrue(sent.getStringExtra(android.content.Intent.EXTRA_TEXT).endsWith("pub/" + id));

        // The grid is shown again from the same share intent; item 0 starts the in-app forward
        // picker.
        grid = show(ForwardActivity.class, share);
        shadowOf((android.widget.GridView) grid.findViewById(R.id.grid_view)).performItemClick(0);
        org.robolectric.android.controller.ActivityController<ForwardContentActivity> picker = org.robolectric.Robolectric.buildActivity(
                ForwardContentActivity.class, shadowOf(grid).getNextStartedActivity()).setup();
        ForwardContentActivity pick = picker.get();
        android.widget.ListView contacts = pick.findViewById(R.id.mfs_list);
        waitUntil("the friends", () -> contacts.getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Only Cy's row is ticked, found by matching each Contact's id to her uid.
            if (((co.s12e.one.v2.model.Contact) contacts.getItemAtPosition(i)).id.equals(cy.getString("uid"))) {
                shadowOf(contacts).performItemClick(i);
            }
        }
        pick.findViewById(R.id.ok_button).performClick();
        // Cy's backend feed must now hold the post's id.
        waitUntil("Cy's feed has it", () -> call(cy, "GET", "contents?offset=0&count=20", null).toString().contains(id));
        picker.pause().stop().destroy();
        page.pause().stop().destroy();
    }

    @Test
    public void aFriendsTimedPostShowsItsEndAndLeavesTheFeedOnceEnded() throws Exception {
        View feed = main().getWindow().getDecorView();
        for (long expiration : new long[] {6000, 3600000}) {
            // Bob posts two timed texts to Ann, expiring after 6000 ms and 3600000 ms, each text
            // naming its expiration.
            call(bob, "POST", "contents", new JSONObject().put("type", "text").put("expiration", expiration).put("recipients", new JSONArray()
                    .put(ann.getString("uid"))).put("content", new JSONObject().put("text", "For " + expiration).toString()));
        }
        // ended approximates when the short post runs out, taken just after posting.
        long ended = System.currentTimeMillis() + 6000;
        // The test relies on the pause and resume to reload the feed; the hour's post shows 59
        // minutes since part of a minute has already gone.
        page.pause().resume();
        waitUntil("both in the feed", () -> texts(feed).contains("For 6000") && texts(feed).contains("For 3600000|Ends in 59 minutes"));
        // Math.max keeps the sleep from going negative if the six seconds have already passed, and
        // 100 ms more gives a margin past the end.
        Thread.sleep(Math.max(0, ended - System.currentTimeMillis()) + 100);
        page.pause().resume();
        // After another reload only the hour's post remains.
        waitUntil("the hour's post alone", () -> texts(feed).contains("For 3600000") && !texts(feed).contains("For 6000"));
    }
}
