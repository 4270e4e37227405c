/*
 * Store tests save contents from server JSON, from local drafts and as received contents, then
 * read them back through ContentStore. Drafts also create post-type chat messages. cleanUp is
 * checked for removing expired contents, messages and their notifications, and for marking sending
 * contents failed. Events posted by the stores are read from the events recorder in StoreTestBase.
 */
package co.s12e.one.v2.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.s12e.one.events.ContentRemovedEvent;
import co.s12e.one.events.NoteUpdateEvent;
import co.s12e.one.v2.events.ContentSendFailureEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ContentStoreTest extends StoreTestBase {
    /**
     * Creates an IMAGE draft whose text is "hi " followed by the id and addresses it to the given
     * contacts, then waits for the created content.
     */
    private static Content post(String id, String... recipients) {
        ContentDraft draft = new ContentDraft();
        draft.contentId = id;
        draft.initialize(Content.Type.IMAGE);
        draft.imageData.text = "hi " + id;
        draft.appContactIds = Arrays.asList(recipients);
        return get(ContentStore.createFromDraft(draft, true));
    }

    /**
     * A text content received from u1, addressed to "me". Its create, update and second timestamp
     * are all set to createAt.
     */
    private static MutableContent received(String id, long createAt, long expiration) {
        return new MutableContent(id, user("u1", "Ann", "+1"), "{\"text\":\"t\"}", Content.State.NORMAL,
                Content.Type.TEXT, Content.Privacy.PRIVATE, null, null, Collections.singletonList("me"),
                Collections.<String>emptyList(), false, createAt, createAt, createAt, expiration, 0, 0, null, null,
                false, false, null);
    }

    /**
     * Server JSON has an id, a type name, a body string, the current time and an author object.
     */
    private static JSONObject fromServer(String id, String type, String body) throws Exception {
        return new JSONObject().put("id", id).put("type", type).put("content", body).put("create", System.currentTimeMillis())
                .put("author", new JSONObject().put("id", "u1").put("name", "Ann").put("gender", "female"));
    }

    /**
     * A content with no "auth" list must still be saved and counted as 1. Its text is read back
     * through the image data.
     */
    @Test
    public void aServerContentWithoutAuthIsSaved() throws Exception {
        assertEquals(1, (int) get(ContentStore.saveFromServer(new JSONArray().put(fromServer("s1", "text", "{\"text\":\"hi\"}")))));
        assertEquals("hi", get(ContentStore.getContent("s1")).getImageData().text);
    }

    /**
     * The body is a URL rather than a JSON object, so the link data reads with an empty url
     * instead of failing.
     */
    @Test
    public void aBodyThatIsNoJsonObjectReadsAsEmptyData() throws Exception {
        JSONObject link = fromServer("s2", "link", "http://example.org").put("auth", new JSONArray().put("me"));
        get(ContentStore.saveFromServer(new JSONArray().put(link)));
        assertEquals("", get(ContentStore.getContent("s2")).getLinkData().url);
    }

    @Test
    public void anUnknownServerTypeIsReadBackAsUnknown() throws Exception {
        // "3" is no type name, though it is image's number
        get(ContentStore.saveFromServer(new JSONArray().put(fromServer("s3", "3", "{}"))));
        assertEquals(Content.Type.UNKNOWN.name(), get(ContentStore.getContent("s3")).type.name());
    }

    @Test
    public void contentCreatedFromADraftIsReadBackWithItsPostMessages() {
        contact("u1", "Ann", "+1");
        post("c1", "u1");
        Content read = get(ContentStore.getContent("c1"));
        assertEquals(Content.State.SENDING, read.state);
        assertEquals("me", read.author.id);
        assertEquals("hi c1", read.getImageData().text);
        assertEquals("u1", read.appContacts.get(0).id);
        assertEquals("hi c1", read.getContentDraft().imageData.text);
        assertEquals(Arrays.asList("c1"), events.find(ContentRemovedEvent.class).getContentIds());
        ChatMessage postMessage = get(ChatMessageStore.getContentTypeChatMessagesForContact("u1", 0, 0)).get(0);
        assertEquals("c1", postMessage.body);
        assertEquals(ChatMessage.State.Sending, postMessage.state);
    }

    @Test
    public void cleanUpRemovesExpiredContentsAndMessagesWithTheirNotifications() {
        // "old" and m1 were created 1000 before now with an expiration of 10, and the test expects
        // both to be expired. "new" has an expiration of 60000 and must survive cleanUp.
        long now = System.currentTimeMillis();
        get(ContentStore.updateContent(received("old", now - 1000, 10), false));
        get(ContentStore.updateContent(received("new", now, 60000), false));
        MutableChatMessage expired = message("m1", "u1", "u1", ChatMessage.State.Normal, now - 1000);
        expired.expiration = 10;
        get(ChatMessageStore.insert(expired));
        get(NotificationStore.addAppNotification(new AppNotification(0, AppNotification.CATEGORY_CONTENT, 0,
                "new_comment", "", "", "u1", "old", now, now, 0, 0, "{}", "", true, "")));

        get(ContentStore.cleanUp(false));
        assertNull(get(ContentStore.getContent("old")));
        assertEquals("new", get(ContentStore.getContent("new")).id);
        assertEquals(0, get(ChatMessageStore.getChatMessagesBy("m1", 0, 0, 0)).size());
        assertEquals(Arrays.asList("old"), events.find(ContentRemovedEvent.class).getContentIds());
        // Removing the notification attached to "old" must post an update for aggregate id 1, the
        // one notification added here.
        assertEquals(Arrays.asList(1L), events.find(NoteUpdateEvent.class).getAggregateIds());
    }

    @Test
    public void cleanUpMarksSendingContentsFailedAndPostsTheirFailureInfo() {
        contact("u1", "Ann", "+1");
        post("c1", "u1");
        get(ContentStore.cleanUp(true));
        assertEquals(Content.State.SEND_FAILED, get(ContentStore.getContent("c1")).state);
        assertEquals(ChatMessage.State.SendFailed, get(ChatMessageStore.getChatMessagesBy("c1", 1, 0, 0)).get(0).state);
        ContentSendFailureInfo info = (ContentSendFailureInfo) events.find(ContentSendFailureEvent.class).getFailures().get(0);
        assertEquals("c1", info.contentId);
        assertEquals("me", info.authorId);
    }
}
