/*
 * Round-trips app notifications, backend notifications and comments through the stores, on the
 * emptied store that StoreTestBase prepares, blocking on each returned Observable with get. The
 * first test checks which notes are read back whole and how marking a backend notification
 * processed hides it. The second stores a content item, one private comment and two open comments,
 * then checks their order, the unread flag, the user saved from an open comment's user object, and
 * the counts kept on the content.
 */
package co.s12e.one.v2.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class NotificationAndCommentStoreTest extends StoreTestBase {
    @Test
    public void notificationsAreReadBackWithTheirFieldsIntact() {
        // One minute ahead of now. Of the two notes added below, only the first is expected back;
        // the second differs from it in this argument (1 against now plus a minute), in its id of
        // 0 and in its category.
        long later = System.currentTimeMillis() + 60000;
        AppNotification note = new AppNotification(1, AppNotification.CATEGORY_CONTENT, AppNotification.TYPE_INAPP,
                "new_comment", "icon", "text", "u1", "c1", 100, 200, 1000, later, "{}", "ref", true, "refers");
        get(NotificationStore.addAppNotification(note));
        get(NotificationStore.addAppNotification(new AppNotification(0, 1, 0, "new_comment", "", "", "u1", "c2",
                100, 100, 1000, 1, "{}", "", true, "")));
        // The read-back list must hold exactly one element, equal to note, so the second note
        // added must not be returned by getAppNotifications(0, 0).
        assertEquals(Collections.singletonList(note), get(NotificationStore.getAppNotifications(0, 0)));

        get(NotificationStore.addBackendNotification(new BackendNotification(0, 42, 1, 2, "cat", "target",
                "{\"text\":\"hello\"}", "second", "image.png", 100, 0)));
        // Index 0 is the only unprocessed entry, since the base class empties the store before
        // every test.
        BackendNotification back = get(NotificationStore.getNotProcessedBackendNotifications()).get(0);
        // The extra data was written as the JSON string {"text":"hello"} and comes back parsed,
        // with its text field set.
        assertEquals("hello", back.getExtraData().text);
        // Joining text2 and image with a space lets one assertion check both fields against
        // "second image.png".
        assertEquals("second image.png", back.text2 + " " + back.image);
        get(NotificationStore.markBackendNotificationAsProcessed(back.id, true));
        // Once marked processed with true, the same query returns an empty list.
        assertEquals(0, get(NotificationStore.getNotProcessedBackendNotifications()).size());
    }

    /**
     * The content c1 must exist first, because the comment count at the end is written onto it.
     */
    @Test
    public void commentsAreStoredReadAndCounted() throws Exception {
        get(ContentStore.updateContent(new MutableContent("c1", user("me", "Me", "+0"), "{}", Content.State.NORMAL,
                Content.Type.TEXT, Content.Privacy.PRIVATE, null, null, null, null, false, 1, 1, 1, 0, 0, 0, null,
                null, true, false, null), false));
        // A private comment from u1 to me on c1, in state UNREAD at time 100.
        Comment comment = new Comment("k1", "u1", "me", "c1", Comment.State.UNREAD, 100, "hey", false);
        get(CommentStore.add(comment, false));
        // COMMENT_FILTER_CONTENT_ID makes getCommentsBy match "c1" against the comment's content
        // id.
        assertEquals(Collections.singletonList(comment), get(CommentStore.getCommentsBy("c1", CommentStore.COMMENT_FILTER_CONTENT_ID)));

        get(OpenCommentStore.addAllOrUpdate(new JSONObject("{\"entries\":[{\"id\":\"o1\",\"data\":\"hello\",\"author\":\"u1\","
                + "\"feed\":\"c1\",\"create\":5,\"user\":{\"id\":\"u1\",\"name\":\"Ann\",\"gender\":\"female\"}}]}"), "c1", false));
        get(OpenCommentStore.add(new Comment("o2", "me", null, "c1", Comment.State.NORMAL, 0, "mine", true), false));
        // Open comments are expected in the order o1 ("hello", create 5), then o2 ("mine"); the
        // query runs once for each index.
        assertEquals(Arrays.asList("hello", "mine"), Arrays.asList(
                get(OpenCommentStore.getOpenCommentsForContent("c1", false)).get(0).text,
                get(OpenCommentStore.getOpenCommentsForContent("c1", false)).get(1).text));
        assertTrue(get(OpenCommentStore.isCommentsUnRead("c1")));
        // The user object inside the JSON entry was saved as a user of its own, so u1 reads back
        // with the name Ann.
        assertEquals("Ann", get(UserStore.getUser("u1")).name);

        // one private and two open comments, of which the private one and o1 are unread
        assertEquals(Long.valueOf(3), get(ContentStore.updateContentCommentStatus("c1")));
        // Read afresh from the store, because the status update is expected to write the unread
        // count onto the stored content, not onto the MutableContent passed above.
        Content content = get(ContentStore.getContent("c1"));
        assertEquals(2, content.unreadCommentsCount);
    }
}
