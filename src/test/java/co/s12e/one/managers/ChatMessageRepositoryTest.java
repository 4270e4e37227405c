/*
 * Tests ChatMessageRepository against an emptied Realm: saving, lookup, paging, pending messages,
 * updates and removal of expired messages, all in conversation c1.
 */
package co.s12e.one.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import co.s12e.one.App;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.MutableChatMessage;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageRepositoryTest {
    /**
     * Every test starts with an empty Realm, cleared in one transaction.
     */
    @Before
    public void clearRealm() {
        App.getInstance().init(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Every message is a Text in conversation c1 from u1; createAt serves as both times, and
     * expiration sets its lifetime.
     */
    private static MutableChatMessage message(String id, ChatMessage.State state, long createAt, long expiration) {
        return new MutableChatMessage(id, "c1", null, "u1", "c1", null, null, state, ChatMessage.Type.Text, 0,
                createAt, createAt, expiration, "hi " + id, false, null, null);
    }

    @Test
    public void messagesAreSavedPagedUpdatedAndExpiredOnesCleanedUp() {
        ChatMessageRepository repository = ChatMessageRepository.getInstance();
        long now = System.currentTimeMillis();
        repository.save(message("m1", ChatMessage.State.Normal, now - 3000, 0));
        repository.save(message("m2", ChatMessage.State.Sending, now - 2000, 0));
        repository.saveAll(new MutableChatMessage[]{message("m3", ChatMessage.State.Unread, now - 1000, 500)});

        assertEquals("hi m1", repository.findById("m1").body);
        assertNull(repository.findById("nothing"));
        // newest first, paged by offset and limit
        assertEquals("m3", repository.getMessages("c1", 0, 2).get(0).id);
        assertEquals("m1", repository.getMessages("c1", 2, 2).get(0).id);
        // Only the Sending message counts as pending.
        assertEquals("m2", repository.getPendingMessages().get(0).id);
        assertEquals(1, repository.getPendingMessages().size());

        MutableChatMessage sent = repository.findById("m2").toMutable();
        sent.state = ChatMessage.State.Normal;
        assertTrue(repository.update(sent));
        assertTrue(repository.getPendingMessages().isEmpty());
        // Updating an id that was never saved returns false.
        assertFalse(repository.update(message("unknown", ChatMessage.State.Normal, now, 0)));

        // m3 expired 500 ms after it was created; the others never expire
        repository.cleanUp("c1");
        assertNull(repository.findById("m3"));
        // m1 and m2 remain; a limit of 0 returns both.
        assertEquals(2, repository.getMessages("c1", 0, 0).size());
    }
}
