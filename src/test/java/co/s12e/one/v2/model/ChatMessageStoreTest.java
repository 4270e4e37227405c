/*
 * JVM tests exercise ChatMessageStore through the StoreTestBase helpers: message builds a message,
 * get blocks for an operation's result, and ids lists result ids in order. They cover paging and
 * unread counts, the position of a message within its thread, deletion by each filter index, and a
 * delete that must fail as a whole when a linked notification cannot be read.
 */
package co.s12e.one.v2.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ChatMessageStoreTest extends StoreTestBase {
    @Test
    public void messagesAreInsertedPagedPlacedAndCountedUnread() {
        // Thread u1 gets m1 to m5 with timestamps 100 to 500. Only m4 and m5 are unread. Thread u2
        // gets a single unread message.
        for (int i = 1; i <= 5; i++) {
            get(ChatMessageStore.insert(message("m" + i, "u1", "u1",
                    i > 3 ? ChatMessage.State.Unread : ChatMessage.State.Normal, i * 100)));
        }
        get(ChatMessageStore.insert(message("x1", "u2", "u2", ChatMessage.State.Unread, 50)));

        // Newest first, u1 reads m5, m4, m3, m2, m1. The arguments 1 and 2 yield m4 and m3, and 4
        // and 10 yield only m1.
        assertEquals(Arrays.asList("m4", "m3"), ids(get(ChatMessageStore.getChatMessagesBy("u1", 2, 1, 2))));
        assertEquals(Arrays.asList("m1"), ids(get(ChatMessageStore.getChatMessagesBy("u1", 2, 4, 10))));
        // Passing u1 counts m4 and m5, which gives 2. Passing null also counts the unread message
        // in u2, which gives 3.
        assertEquals(2, ChatMessageStore.getNumOfUnreadChatMessagesSync("u1", true));
        assertEquals(3, ChatMessageStore.getNumOfUnreadChatMessagesSync(null, true));
        // m3 has two newer messages in its thread
        assertEquals(Integer.valueOf(2), get(ChatMessageStore.getIndexOfChatMessagesForContact("m3", "u1")));
    }

    @Test
    public void messagesAreDeletedByEachFilter() {
        contact("u4", "Dan", "+4");
        MutableChatMessage[] messages = {
                message("m0", "a", "s", ChatMessage.State.Normal, 1),
                message("m1", "b", "s", ChatMessage.State.Normal, 2),
                message("m2", "u2", "s", ChatMessage.State.Normal, 3),
                message("m3", "c", "u3", ChatMessage.State.Normal, 4),
                message("m4", "d", "s", ChatMessage.State.Normal, 5),
                message("m5", "e", "s", ChatMessage.State.Normal, 6)};
        messages[1].type = ChatMessage.Type.Post;
        messages[1].body = "c9";
        messages[4].inappReceiverId = "u4";
        messages[5].batchId = "b5";
        for (MutableChatMessage m : messages) {
            get(ChatMessageStore.insert(m));
        }
        String[] keys = {"m0", "c9", "u2", "u3", "u4", "b5"};
        for (int filter = 0; filter < keys.length; filter++) {
            assertEquals(Collections.singletonList("m" + filter), get(ChatMessageStore.deleteChatMessagesBy(keys[filter], filter)));
        }
        // After the six deletes, reading with filter -1 and a null key must find nothing left.
        assertEquals(0, get(ChatMessageStore.getChatMessagesBy(null, -1, 0, 0)).size());
    }

    @Test
    public void deleteFailsAndKeepsTheMessageWhenItsNotificationCannotBeRead() {
        get(ChatMessageStore.insert(message("m1", "u1", "u1", ChatMessage.State.Normal, 1)));
        get(NotificationStore.addAppNotification(new AppNotification(0, AppNotification.CATEGORY_MESSAGE, 0,
                "message_receive", "", "", "u1", "", 1, 1, 0, 0, "not json", "", true, "")));
        try {
            get(ChatMessageStore.deleteChatMessagesBy("m1", 0));
            fail("the failed delete reported success");
        } catch (RuntimeException expected) {
        }
        assertEquals(1, get(ChatMessageStore.getChatMessagesBy("m1", 0, 0, 0)).size());
    }
}
