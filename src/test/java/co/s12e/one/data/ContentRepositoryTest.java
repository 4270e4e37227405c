/*
 * Tests that ContentRepository.cleanUpChat removes only the expired contents of a chat. post
 * stores a text draft through ContentStore. It also saves a Post chat message in chat "c1" that
 * carries the same content id, which is how the chat's contents are linked to it. The test starts
 * a user session, creates one post with expiration 0 and one with expiration 1, then sleeps
 * briefly. It expects cleanup to return and delete only the second, and a repeated cleanup to find
 * nothing.
 */
package co.s12e.one.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import co.s12e.one.App;
import co.s12e.one.managers.ChatMessageRepository;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.model.MutableChatMessage;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentRepositoryTest {
    @Before
    public void clearRealm() {
        App.getInstance().init(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }

    // a text post sent to chat c1
    private static String post(long expiration) {
        ContentDraft draft = new ContentDraft();
        // A fresh id per post keeps the two drafts, and their messages, from overwriting each
        // other.
        draft.contentId = ContentRepository.newContentId();
        draft.type = Content.Type.TEXT;
        draft.imageData = new ContentDraft.ImageData();
        draft.expiration = expiration;
        draft.appContactIds = Collections.singletonList("c1");
        ContentStore.createFromDraft(draft, false).toBlocking().first();
        // The message reuses draft.contentId as its own id and as the content it points to, and
        // names "u1" as the sender, the same user the test's session starts with.
        MutableChatMessage message = new MutableChatMessage(draft.contentId, "c1", null, "u1", "c1", null, null,
                ChatMessage.State.Normal, ChatMessage.Type.Post, 0, 0, 0, 0, draft.contentId, false, null, null);
        ChatMessageRepository.getInstance().save(message);
        return draft.contentId;
    }

    @Test
    public void cleanUpChatRemovesTheExpiredContentsOfTheChat() throws Exception {
        UserSession.getInstance().start("u1", "token");
        ContentRepository repository = ContentRepository.getInstance();
        String lasting = post(0);
        String expiring = post(1);
        // The 10 ms pause lets the post with expiration 1 count as expired; the test expects
        // expiration 0 to keep a post for good.
        Thread.sleep(10);

        assertEquals(2, repository.getContents(new String[]{lasting, expiring}).size());
        assertEquals(Arrays.asList(expiring), repository.cleanUpChat("c1"));
        assertNull(repository.getContent(expiring));
        assertNotNull(repository.getContent(lasting));
        // The expired content was deleted by the first call, so a second cleanup of the same chat
        // returns an empty list.
        assertEquals(0, repository.cleanUpChat("c1").size());
    }
}
