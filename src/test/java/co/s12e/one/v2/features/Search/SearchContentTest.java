/*
 * Tests the search screen the main page's menu opens, which searches posts and chat messages
 * stored on the device. annWithAPostAndAMessage stores one post by running the feed request and
 * saves one chat message straight into the repository. openSearch reaches the search screen
 * through the main page's menu. type enters a query, waits for the adapter to change and lays the
 * list out so its rows exist as children. The tests check the sectioned rows, what a tap starts
 * and logs, the content provider's rows, and that a query typed just before leaving is run on
 * return.
 */
package co.s12e.one.v2.features.Search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.BackendTest;
import co.s12e.one.LaunchApp;
import co.s12e.one.R;
import co.s12e.one.activities.chat.ChatActions;
import co.s12e.one.activities.chat.ChatActivity;
import co.s12e.one.local_search.LocalSearchContentProvider;
import co.s12e.one.managers.ChatMessageRepository;
import co.s12e.one.v2.feed.data.pool.FeedRequest;
import co.s12e.one.v2.features.ContentDetail.TutorialContentDetailActivity;
import co.s12e.one.v2.features.MainPage.MainActivity;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.MutableChatMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The main page's search over what the user has on the device: sections, a tap opens the result. */
@RunWith(RobolectricTestRunner.class)
public class SearchContentTest extends BackendTest {

    private SearchContentActivity openSearch() throws Exception {
        // The main page is built from an empty intent, with the class getTutorialActivityClass
        // returns.
        MainActivity main = show(MainActivity.getTutorialActivityClass().asSubclass(MainActivity.class), new Intent());
        // Drains every intent already recorded, so the next one read is the one the search entry
        // starts.
        while (LaunchApp.nextStarted() != null) { /* what the main page opened on its own */ }
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent next = LaunchApp.nextStarted();
        assertEquals(SearchContentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SearchContentActivity.class, next).setup().get();
    }

    /** Types the query into the search field and lets the delayed search answer; the rows laid out. */
    private static RecyclerView type(SearchContentActivity search, String query) throws Exception {
        SearchView field = (SearchView) search.findViewById(R.id.menu_search);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // A one-element array so the anonymous observer can raise a count the lambda below reads;
        // a plain captured local would have to stay final.
        int[] changes = {0};
        // The observer is registered before setQuery, so a change caused by this query is not
        // missed.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        field.setQuery(query, false);
        // One second of looper time lets the search's delay run out before the wait begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("results for " + query, () -> changes[0] > 0);
        // A RecyclerView makes its child rows only on layout; a 480 by 4000 pixel frame leaves
        // room for every row this data gives.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /**
     * Returns the first laid-out row whose subtitle contains the text; section headers have no
     * subtitle and are skipped, and no match throws.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView subtitle = list.getChildAt(i).findViewById(R.id.subtitle_text);
            if (subtitle != null && subtitle.getText().toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /**
     * Both are set by annWithAPostAndAMessage and read by the checks on the opened intents.
     */
    private JSONObject bob;
    private String postId;

    /** Ann has Bob's post on her device (the feed loaded it) and a chat message from him. */
    private void annWithAPostAndAMessage() throws Exception {
        JSONObject ann = createAccount("+14155550101", "ann", "Ann", "secret1");
        bob = createAccount("+14155550102", "bob", "Bob", "secret2");
        postId = call(bob, "POST", "contents", new JSONObject().put("type", "text")
                .put("content", new JSONObject().put("desc", "Picnic on Sunday?").toString())
                .put("recipients", new JSONArray().put(ann.getString("uid")))).getJSONObject("content").getString("id");
        signIn(ann);
        // Runs the feed request for its first 20 items so Bob's post is stored on Ann's device.
        new FeedRequest(0, 20).execute();
        MutableChatMessage message = new MutableChatMessage();
        message.id = "m1";
        // contextId holds Bob's uid, the contactId the chat intent must later carry for this
        // message.
        message.contextId = bob.getString("uid");
        message.inappReceiverId = bob.getString("uid");
        message.type = ChatMessage.Type.Text;
        message.state = ChatMessage.State.Normal;
        message.body = "see you at the picnic";
        ChatMessageRepository.getInstance().save(message);
    }

    @Test
    public void findsAPostAndAMessageInSectionsAndOpensThePost() throws Exception {
        annWithAPostAndAMessage();
        SearchContentActivity search = openSearch();
        // The capital query matches "Picnic" and "picnic" alike, so matching ignores case.
        RecyclerView list = type(search, "PICNIC");

        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row as title|subtitle: a header has a title and no subtitle, and the message
            // row has an empty title, giving four rows in two sections.
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title_text)).getText()
                    + "|" + (list.getChildAt(i).findViewById(R.id.subtitle_text) == null ? "" : ((TextView) list.getChildAt(i).findViewById(R.id.subtitle_text)).getText()));
        }
        assertEquals("[" + search.getString(R.string.search_title_contents) + "|, Bob|Picnic on Sunday?, "
                + search.getString(R.string.search_title_messages) + "|, |see you at the picnic]", rows.toString());

        row(list, "Picnic on Sunday?").performClick();
        Intent next = LaunchApp.nextStarted();
        assertEquals(TutorialContentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(postId, next.getStringExtra("contentId"));
        // Tapping a post opens its detail with contentId and closes the search.
        assertTrue(search.isFinishing());
    }

    @Test
    public void theProviderGivesTheSearchsRowsFromTheUsersDatabase() throws Exception {
        annWithAPostAndAMessage();
        SearchContentActivity search = openSearch();
        // Four items: the two section headers and the two results.
        assertEquals(4, type(search, "picnic").getAdapter().getItemCount());
        // The provider is queried for the same text with a LIKE filter sorted by _id; the post
        // must come before the message.
        try (Cursor cursor = search.getContentResolver().query(LocalSearchContentProvider.getAllUri(), new String[]{"type", "item_id"}, "text LIKE '%picnic%'", null, "_id")) {
            List<String> rows = new ArrayList<>();
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1));
            }
            assertEquals("[content " + postId + ", message m1]", rows.toString());
        }
        // The search data sits in a database named after the signed-in user's id with a _db
        // suffix.
        assertTrue(search.getDatabasePath(App.getInstance().getUserId() + "_db").exists());
    }

    @Test
    public void aRecycledRowOpensTheChatAtTheMessageWithItsNewIndex() throws Exception {
        annWithAPostAndAMessage();
        SearchContentActivity search = openSearch();
        type(search, "picnic");
        RecyclerView list = type(search, "see you");
        // The second query leaves two items, a header and the message, so the message row is
        // reused at a new position from the first list of four.
        assertEquals(2, list.getAdapter().getItemCount());

        // Clears the log so only the lines logged by the tap are read.
        ShadowLog.clear();
        row(list, "see you at the picnic").performClick();
        Intent next = LaunchApp.nextStarted();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ChatActions.ACTION_SHOW_MESSAGE, next.getAction());
        assertEquals(bob.getString("uid"), next.getStringExtra("contactId"));
        assertEquals("m1", next.getStringExtra("messageId"));
        String tracked = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("analytics")) {
            tracked += item.msg;
        }
        // The analytics log must name a message result and result_index=2, the index from the
        // second list.
        assertTrue(tracked, tracked.contains("result_type=message") && tracked.contains("result_index=2"));
    }

    @Test
    public void aQueryTypedJustBeforeLeavingIsSearchedOnReturn() throws Exception {
        annWithAPostAndAMessage();
        ActivityController<SearchContentActivity> page =
                Robolectric.buildActivity(SearchContentActivity.class, openSearch().getIntent()).setup();
        ((SearchView) page.get().findViewById(R.id.menu_search)).setQuery("picnic", false);
        page.pause().stop();
        // Both a looper second and a real second pass while the screen is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        page.start().resume();
        RecyclerView list = page.get().findViewById(R.id.recycler_view);
        // After start and resume the list must reach the same four items the query gives when it
        // runs in the foreground.
        waitUntil("the results after coming back", () -> list.getAdapter().getItemCount() == 4);
    }
}
