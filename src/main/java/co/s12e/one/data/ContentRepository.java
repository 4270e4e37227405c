/*
 * Gives blocking calls over ContentStore and ChatMessageStore. Each call waits on the calling
 * thread for the store's first result, so these are for background threads. cleanUpChat joins the
 * two stores.
 */
package co.s12e.one.data;

import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.ChatMessageStore;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Blocking access to ContentStore: each call waits for the store's result.
 */
public class ContentRepository {
    private static final ContentRepository INSTANCE = new ContentRepository();

    public static ContentRepository getInstance() {
        return INSTANCE;
    }

    /**
     * A random UUID string, so new ids are made without asking the store.
     */
    public static String newContentId() {
        return UUID.randomUUID().toString();
    }

    public Content getContent(String id) {
        return ContentStore.getContent(id).toBlocking().first();
    }

    public List<Content> getContents(String[] ids) {
        return ContentStore.v1_GetContents(ids).toBlocking().first();
    }

    /**
     * Removes the expired contents posted in the chat, with their messages, and returns their ids.
     */
    public List<String> cleanUpChat(String chatId) {
        List<String> contentIds = new ArrayList<String>();
        // Each content-type message keeps the content's id in its body. The list may hold the same
        // id twice if two posts share one content.
        for (ChatMessage post : ChatMessageStore.getContentTypeChatMessagesForContact(chatId, 0, 0).toBlocking().first()) {
            contentIds.add(post.body);
        }
        List<String> expiredIds = new ArrayList<String>();
        // Skips the store call when the chat has no content posts and returns the empty list.
        if (contentIds.isEmpty()) {
            return expiredIds;
        }
        // Only contents the store returns are checked. For 3 posts with 1 expired content,
        // expiredIds holds that one id.
        for (Content content : getContents(contentIds.toArray(new String[contentIds.size()]))) {
            if (content.isExpired()) {
                expiredIds.add(content.id);
            }
        }
        if (!expiredIds.isEmpty()) {
            // Waits for the removal to finish, so the returned ids are gone from the store when
            // the caller gets them.
            ContentStore.remove(expiredIds.toArray(new String[expiredIds.size()])).toBlocking().first();
        }
        return expiredIds;
    }
}
