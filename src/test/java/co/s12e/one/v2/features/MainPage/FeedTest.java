package co.s12e.one.v2.features.MainPage;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.s12e.one.R;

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
    String poll() throws Exception {
        return poll(bob, ann);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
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
        waitUntil("the poll in the feed", () -> texts(feed).contains("Tea or coffee?|Tea  (0)|Coffee  (0)|"));
        find(feed, "Coffee  (0)").performClick();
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
        menu.getListView().performItemClick(menu.getListView().getAdapter().getView(0, null, menu.getListView()), 0, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil("the poll gone from the feed", () -> !texts(feed).contains("Tea or coffee?"));
        assertEquals(0, call(ann, "GET", "contents?offset=0&count=20", null).getJSONArray("contents").length());
    }
}
