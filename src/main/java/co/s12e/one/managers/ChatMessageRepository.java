/*
 * Gives callers synchronous access to ChatMessageStore by blocking on the first value of each of
 * its observables. Saving, lookup, paging and unread counts pass straight through. Update and the
 * clean-up methods pair a lookup with a save or a delete. A thread-safe set of pending-deletion
 * ids is shared by all callers, and a delayed main-thread task hands the sending timeout to the
 * store.
 */
package co.s12e.one.managers;

import android.os.Handler;
import android.os.Looper;

import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.ChatMessageStore;
import co.s12e.one.v2.model.MutableChatMessage;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Blocking access to ChatMessageStore: each call waits for the store's result. Deleting messages
 * are not found, as the store leaves them out.
 */
public class ChatMessageRepository {
    private static final ChatMessageRepository INSTANCE = new ChatMessageRepository();

    // ids deleted before their message arrived or left
    private final Set<String> pendingDeletions = Collections.synchronizedSet(new HashSet<String>());

    public static ChatMessageRepository getInstance() {
        return INSTANCE;
    }

    public String newBatchId() {
        return UUID.randomUUID().toString();
    }

    public ChatMessage save(MutableChatMessage message) {
        // Blocks the calling thread until the store emits; RxJava's first() throws if the
        // observable completes without a value.
        return ChatMessageStore.insert(message).toBlocking().first();
    }

    public void saveAll(MutableChatMessage[] messages) {
        // Saves in order, each waiting for the one before, so a failure partway leaves the earlier
        // messages stored.
        for (MutableChatMessage message : messages) {
            save(message);
        }
    }

    /**
     * Stores the message only when one with its id is already stored.
     */
    public boolean update(MutableChatMessage message) {
        // The && short-circuits, so a message with no stored match is never inserted here; the
        // lookup and the save are two separate steps, not one atomic one.
        return findById(message.id) != null && save(message) != null;
    }

    public ChatMessage findById(String id) {
        List<ChatMessage> messages = ChatMessageStore.getChatMessagesBy(id, ChatMessageStore.CHAT_MESSAGE_FILTER_ID, 0, 0).toBlocking().first();
        // Passes 0 for offset and limit and takes the first match, or null when nothing matches.
        return messages.isEmpty() ? null : messages.get(0);
    }

    public List<ChatMessage> getPendingMessages() {
        // The state filter compares strings, so Sending's int value is passed as text.
        return ChatMessageStore.getChatMessagesBy(String.valueOf(ChatMessage.State.Sending.intValue()), ChatMessageStore.CHAT_MESSAGE_FILTER_STATE_STRING, 0, 0).toBlocking().first();
    }

    /**
     * Newest first; offset and limit count messages.
     */
    public List<ChatMessage> getMessages(String chatId, long offset, int limit) {
        // The cast truncates an offset above Integer.MAX_VALUE; for example, 2147483648 becomes
        // -2147483648.
        return ChatMessageStore.getChatMessagesBy(chatId, ChatMessageStore.CHAT_MESSAGE_FILTER_CONTACT_ID, (int) offset, limit).toBlocking().first();
    }

    public List<ChatMessage> getPostMessages(String chatId, long offset, int limit) {
        return ChatMessageStore.getContentTypeChatMessagesForContact(chatId, (int) offset, limit).toBlocking().first();
    }

    public int getMessagePosition(String messageId, String chatId) {
        return ChatMessageStore.getIndexOfChatMessagesForContact(messageId, chatId).toBlocking().first();
    }

    public long getUnreadCount(String userId, boolean withPost) {
        return ChatMessageStore.getNumOfUnreadChatMessagesSync(userId, withPost);
    }

    /**
     * Deletes the expired messages of the chat.
     */
    public void cleanUp(String chatId) {
        cleanUpExpired(chatId, ChatMessageStore.CHAT_MESSAGE_FILTER_CONTACT_ID);
    }

    /**
     * Deletes the expired post messages that carry the content.
     */
    public void cleanUpContent(String contentId) {
        cleanUpExpired(contentId, ChatMessageStore.CHAT_MESSAGE_FILTER_CONTENT_ID);
    }

    public void cleanUpMessage(String id) {
        cleanUpExpired(id, ChatMessageStore.CHAT_MESSAGE_FILTER_ID);
    }

    private void cleanUpExpired(String id, int filterBy) {
        // Reads every match, then deletes only the expired ones by their own ids, so unexpired
        // messages that match the filter stay.
        for (ChatMessage message : ChatMessageStore.getChatMessagesBy(id, filterBy, 0, 0).toBlocking().first()) {
            if (message.isExpired()) {
                ChatMessageStore.deleteChatMessagesBy(message.id, ChatMessageStore.CHAT_MESSAGE_FILTER_ID).toBlocking().first();
            }
        }
    }

    public void markPendingDeletion(String id) {
        pendingDeletions.add(id);
    }

    public boolean isPendingDeletion(String id) {
        return pendingDeletions.contains(id);
    }

    /**
     * After delayMs, marks the messages still sending after delayMs as failed.
     */
    public void scheduleFailureCheck(final int delayMs) {
        // Posting to the main looper runs the store call on the main thread, whatever thread
        // scheduled it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The same delayMs serves as both the wait and the store's argument.
                ChatMessageStore.setPostingToFailed(delayMs);
            }
        }, delayMs);
    }
}
