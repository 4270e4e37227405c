/*
 * Sends content from the main page's create menu as Ann and checks what reaches Bob on the
 * backend. create drives the whole flow: it opens a create-menu button, hands in an optional draft
 * and picks Bob as the only recipient. It then records the preview texts, sends, and polls Bob's
 * feed for the content. With the offline field set, it first sends to an unreachable backend and
 * retries from Ann's feed. Tests read the main and preview fields afterwards, and idle advances
 * the main looper's clock for this and other test classes.
 */
package co.s12e.one.v2.features.MainPage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import co.s12e.one.R;
import co.s12e.one.activities.chat.ChatActions;
import co.s12e.one.activities.chat.ChatActivity;
import co.s12e.one.core.config.PreferenceStore;
import co.s12e.one.v2.features.ContentCreation.CreateContentActivity;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.model.WebFile;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

/** Content made from the main page's create menu reaches the friend's feed. */
@RunWith(RobolectricTestRunner.class)
public class CreateContentTest extends FriendsTest {

    /** Opens the create menu's button, with the draft as the "content" extra; picks Bob, sends. */
    JSONObject create(int button, ContentDraft draft, String typed) throws Exception {
        main = main();
        // The floating button opens the create menu, whose button then starts the creation
        // activity, read back as the next started intent.
        main.findViewById(R.id.fab).performClick();
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (draft != null) {
            // The draft's string form goes into the content extra before the activity is built, so
            // the activity sees it from creation.
            intent.putExtra("content", draft.toString());
        }
        CreateContentActivity create = show(Class.forName(intent.getComponent().getClassName()).asSubclass(CreateContentActivity.class), intent);
        if (typed != null) {
            ((EditText) create.findViewById(R.id.post_edit_text)).setText(typed);
        }
        // The next menu item moves on to the recipient list; advancing the looper lets that step
        // run.
        create.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        idle(200);
        waitUntil("Bob among the recipients", () -> ((ListView) create.findViewById(R.id.mfs_list)).getCount() > 0);
        ListView list = create.findViewById(R.id.mfs_list);
        // Bob must be the only recipient row, which is why clicking position 0 picks him.
        assertEquals("the friend shows by name", "Bob|", texts(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        create.findViewById(R.id.ok_button).performClick();
        idle(500);
        // preview holds the screen's texts after the recipient is chosen and before sending, for
        // tests that check labels such as the expiration.
        preview = texts(create.getWindow().getDecorView());
        String api = PreferenceStore.getInstance().getString("api_url", null);
        // The saved api_url is kept for restoring; in offline mode the send goes to an unreachable
        // local port.
        if (offline) {
            PreferenceStore.getInstance().putString("api_url", "http://127.0.0.1:9/");
        }
        create.onOptionsItemSelected(new RoboMenuItem(R.id.send));
        if (offline) {
            waitUntil("the send failure in Ann's feed", () -> texts(main.getWindow().getDecorView()).contains("Sending failed|Retry|"));
            // The real address is put back before the retry button is pressed, so the retry
            // reaches the backend.
            PreferenceStore.getInstance().putString("api_url", api);
            main.findViewById(R.id.send_failed_retry_button).performClick();
        }
        JSONObject[] found = new JSONObject[1];
        waitUntil("the content in Bob's feed", () -> {
            // The first entry Bob's feed returns is taken as the sent content.
            JSONArray contents = call(bob, "GET", "contents?offset=0&count=20", null).getJSONArray("contents");
            found[0] = contents.length() > 0 ? contents.getJSONObject(0) : null;
            return found[0] != null;
        });
        return found[0];
    }

    String preview;
    MainActivity main;
    /** Whether the send goes to a backend that can't be reached. */
    boolean offline;

    static void idle(int ms) {
        // Moves the main looper's clock forward by ms, running the tasks that fall due in that
        // time.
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
        // The poll draft holds one text option and goes through the poll button with nothing
        // typed.
        JSONObject sent = create(R.id.btn_create_poll, draft, null);
        assertEquals("poll", sent.getString("type"));
        assertTrue(sent.getString("content"), sent.getString("content").contains("Lunch?"));
        // the poll button is logged as itself (the image button's name was logged, and the other way round)
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("main.create.poll {create_button_source")));
    }

    @Test
    public void textWithALocalPictureIsUploadedAndReachesTheFriend() throws Exception {
        // A temporary file with the bytes below is attached by its local path.
        File picture = File.createTempFile("pic", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        ContentDraft draft = new ContentDraft();
        draft.initialize(Content.Type.IMAGE);
        draft.imageData.images.add(WebFile.createWebFileFromSource(picture.getPath()));
        // The sent content's JSON holds the typed text as description and the uploaded picture's
        // URL under images.
        JSONObject body = new JSONObject(create(R.id.btn_create_image, draft, "At the beach").getString("content"));
        assertEquals("At the beach", body.getString("description"));
        String url = body.getJSONArray("images").getString(0);
        // Downloading that URL must give back exactly the written bytes, which shows the local
        // file was uploaded.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void aFailedSendIsResentFromTheFeed() throws Exception {
        // With offline set, create sends to an unreachable backend, waits for the failure row in
        // Ann's feed and retries it.
        offline = true;
        JSONObject sent = create(R.id.btn_create_image, null, "Hello Bob");
        assertTrue(sent.getString("content"), sent.getString("content").contains("Hello Bob"));
    }

    @Test
    public void linkWithItsExpirationReachesTheFriend() throws Exception {
        ContentDraft draft = new ContentDraft();
        draft.initialize(Content.Type.LINK);
        draft.linkData.url = "http://example.org/news";
        draft.linkData.description = "Read this";
        // 90061000 ms is 86400000 + 3600000 + 60000 + 1000: one day, one hour, one minute and one
        // second.
        draft.expiration = 90061000L;
        JSONObject sent = create(R.id.btn_create_link, draft, null);
        assertEquals("link", sent.getString("type"));
        assertTrue(sent.getString("content"), sent.getString("content").contains("example.org/news"));
        // each part of the expiration label is set apart by ", "
        assertTrue(preview, preview.contains("1 minutes, 1 hours, 1 days"));
    }

    @Test
    public void aDraftsExpirationIsSentWithoutOpeningThePicker() throws Exception {
        ContentDraft draft = new ContentDraft();
        draft.initialize(Content.Type.LINK);
        draft.linkData.url = "http://example.org/later";
        // 3600000 ms is one hour, set on the draft without opening any expiration picker.
        draft.expiration = 3600000L;
        JSONObject sent = create(R.id.btn_create_link, draft, null);
        // The backend's expire and create times must differ by exactly the draft's expiration.
        assertEquals(3600000L, sent.getLong("expire") - sent.getLong("create"));
    }

    @Test
    public void aSentPostShowsInTheChatsPostsOnlyModeUnderAllAndMeButNotUnderTheFriend() throws Exception {
        create(R.id.btn_create_image, null, "Hello Bob");
        // The chat is opened for Bob by contact id with the open-chat action.
        org.robolectric.android.controller.ActivityController<ChatActivity> opened = org.robolectric.Robolectric.buildActivity(ChatActivity.class,
                new Intent(main, ChatActivity.class).setAction(ChatActions.ACTION_OPEN_CHAT).putExtra("contactId", bob.getString("uid"))).setup();
        ChatActivity chat = opened.get();
        ((android.widget.CompoundButton) chat.getSupportActionBar().getCustomView()).setChecked(false);
        // The action bar's switch is turned off, which the test expects to put the chat in
        // posts-only mode.
        idle(200);
        android.view.View page = chat.findViewById(R.id.recycler_view);
        com.calleren.android.ui_library.ui.FilterView filter = chat.findViewById(R.id.filter_view);
        // Filter index 0 is all, 1 the friend and 2 me: Ann's post shows under 0 and 2 but not 1.
        waitUntil("the post under all", () -> filter.getSelectedIndex() == 0 && texts(page).contains("Hello Bob"));
        filter.setSelectedIndex(1);
        waitUntil("not under the friend", () -> !texts(page).contains("Hello Bob"));
        filter.setSelectedIndex(2);
        waitUntil("under me", () -> texts(page).contains("Hello Bob"));
        opened.pause().stop().destroy();  // off the bus: later tests' events don't reach it
    }
}
