package co.s12e.one.v2.features.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import co.s12e.one.R;
import co.s12e.one.v2.features.ContentCreation.CreateContentActivity;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentDraft;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** Content made from the main page's create menu reaches the friend's feed. */
@RunWith(RobolectricTestRunner.class)
public class CreateContentTest extends FriendsTest {

    /** Opens the create menu's button, with the draft as the "content" extra; picks Bob, sends. */
    JSONObject create(int button, ContentDraft draft) throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.fab).performClick();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (draft != null) {
            intent.putExtra("content", draft.toString());
        }
        CreateContentActivity create = show(Class.forName(intent.getComponent().getClassName()).asSubclass(CreateContentActivity.class), intent);
        create.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        idle(200);
        waitUntil("Bob among the recipients", () -> ((ListView) create.findViewById(R.id.mfs_list)).getCount() > 0);
        ListView list = create.findViewById(R.id.mfs_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        create.findViewById(R.id.ok_button).performClick();
        idle(500);
        create.onOptionsItemSelected(new RoboMenuItem(R.id.send));
        JSONObject[] found = new JSONObject[1];
        waitUntil("the content in Bob's feed", () -> {
            JSONArray contents = call(bob, "GET", "contents?offset=0&count=20", null).getJSONArray("contents");
            found[0] = contents.length() > 0 ? contents.getJSONObject(0) : null;
            return found[0] != null;
        });
        return found[0];
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pollDraftFromTheCreateMenuReachesTheFriend() throws Exception {
        ContentDraft draft = new ContentDraft();
        draft.initialize(Content.Type.POLL);
        draft.pollData.question = "Lunch?";
        ContentDraft.PollOptionData yes = new ContentDraft.PollOptionData();
        yes.type = Content.PollOptionType.TEXT;
        yes.text = "Pizza";
        draft.pollData.options.add(yes);
        JSONObject sent = create(R.id.btn_create_poll, draft);
        assertEquals("poll", sent.getString("type"));
        assertTrue(sent.getString("content"), sent.getString("content").contains("Lunch?"));
    }
}
