/*
 * Static Realm queries and updates for chat messages, each run through RealmExecutor.execute so
 * callers get an AsyncResult. Most queries start from validator(), which drops Deleting rows, then
 * narrow by one field chosen by a CHAT_MESSAGE_FILTER_* code, and convert rows to ChatMessage
 * through ChatMessageConverter. Writes run in a transaction that is cancelled, with the exception
 * rethrown, on any failure, and EventBus events are posted only after a successful commit.
 * fromJson turns a server JSON dictionary into a MutableChatMessage, and
 * getNumOfUnreadChatMessagesSync blocks on the async unread query.
 */
package co.s12e.one.v2.model;

import co.s12e.one.events.NoteUpdateEvent;
import de.greenrobot.event.EventBus;
import co.s12e.one.logging.Logger;
import co.s12e.one.util.JsonIntReader;
import co.s12e.one.v2.dao.ChatMessageConverter;
import co.s12e.one.v2.dao.ChildRecordDao;
import co.s12e.one.v2.events.ChatMessageSendFailureEvent;
import co.s12e.one.v2.data.RealmChatMessage;
import co.s12e.one.v2.util.RealmExecutor;

import async.AsyncResult;

import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ChatMessageStore {
    /**
     * Filter codes choose which field the id argument is matched against. Each method handles only
     * the codes it tests. An unhandled code adds no condition, so the query covers every row the
     * method's other conditions allow.
     */
    public static final int CHAT_MESSAGE_FILTER_BATCH_ID = 5;
    public static final int CHAT_MESSAGE_FILTER_CONTACT_ID = 2;
    public static final int CHAT_MESSAGE_FILTER_CONTENT_ID = 1;
    public static final int CHAT_MESSAGE_FILTER_ID = 0;
    public static final int CHAT_MESSAGE_FILTER_RECEIVER_ID = 4;
    public static final int CHAT_MESSAGE_FILTER_SENDER_ID = 3;
    public static final int CHAT_MESSAGE_FILTER_STATE_STRING = 6;

    private static final String TAG = "v2.model.ChatMessageStore";

    // Leaves out messages that are being deleted
    private static RealmQuery<RealmChatMessage> validator(RealmQuery<RealmChatMessage> query) {
        return query.notEqualTo("state", ChatMessage.State.Deleting.intValue());
    }

    /**
     * Moves matching Unread messages to Normal and returns how many matched, 0 when none. Handles
     * filters 0, 1 and 2 only. Any exception runs realm.cancelTransaction() and is rethrown to the AsyncResult.
     */
    public static AsyncResult<Integer> markChatMessageAsReady(final String id, final int filterBy) {
        return RealmExecutor.execute((realm) -> {
            // Starts from Unread rows only, so messages already read are neither changed nor
            // counted.
            RealmQuery<RealmChatMessage> query = realm.where(RealmChatMessage.class).equalTo("state", ChatMessage.State.Unread.intValue());
            query = ChatMessageStore.validator(query);
            if (filterBy == 0) {
                query = query.equalTo("id", id);
            }

            if (filterBy == 1) {
                query = query.equalTo("body", id).equalTo("type", ChatMessage.Type.Post.intValue());
            }

            if (filterBy == 2) {
                query = query.equalTo("contextId", id);
            }

            List<RealmChatMessage> list = query.findAll();
            if (list != null && list.size() > 0) {
                realm.beginTransaction();

                try {
                    for (RealmChatMessage msg : list) {
                        msg.setState(ChatMessage.State.Normal.intValue());
                    }

                    // Runs inside the same transaction as the state changes, so an exception here
                    // cancels those changes too.
                    ChatMessageConverter.update(realm, list);
                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }
            }

            return list == null ? 0 : list.size();
        });
    }

    /**
     * A null userId covers unread messages from every sender, and withPost false excludes Post
     * messages. Results come newest first by createAt.
     */
    public static AsyncResult<List<ChatMessage>> getUnreadChatMessagesForUser(final String userId, final boolean withPost) {
        return RealmExecutor.execute((realm) -> {
            RealmQuery<RealmChatMessage> query = ChatMessageStore.validator(realm.where(RealmChatMessage.class)).equalTo("state", ChatMessage.State.Unread.intValue());
            if (userId != null) {
                query = query.equalTo("sender.id", userId);
            }

            if (!withPost) {
                query = query.notEqualTo("type", ChatMessage.Type.Post.intValue());
            }

            List<ChatMessage> messages = ChatMessageConverter.toChatMessages(query.findAllSorted("createAt", Sort.DESCENDING));
            return messages;
        });
    }

    /**
     * Returns the non-Deleting SendFailed messages of one batch in the order findAll gives.
     */
    public static AsyncResult<List<ChatMessage>> getFailedChatMessagesByBatchId(final String batchId) {
        return RealmExecutor.execute((realm) -> {
            List<RealmChatMessage> list = ChatMessageStore.validator(realm.where(RealmChatMessage.class)).equalTo("batchId", batchId).equalTo("state", ChatMessage.State.SendFailed.intValue()).findAll();
            return ChatMessageConverter.toChatMessages(list);
        });
    }

    /**
     * Deletes matching rows for filters 0 through 5 and returns their ids; filter 6 is not
     * handled, so it matches every non-Deleting row. Rows in Deleting state are skipped by
     * validator.
     */
    public static AsyncResult<List<String>> deleteChatMessagesBy(final String id, final int filterBy) {
        return RealmExecutor.execute((realm) -> {
            final List<Long> noteIds = new ArrayList<Long>();
            RealmQuery<RealmChatMessage> query = ChatMessageStore.validator(realm.where(RealmChatMessage.class));
            if (filterBy == 0) {
                query = query.equalTo("id", id);
            }

            if (filterBy == 3) {
                query = query.equalTo("sender.id", id);
            }

            if (filterBy == 4) {
                query = query.equalTo("inappReceiver.id", id);
            }

            if (filterBy == 2) {
                query = query.equalTo("contextId", id);
            }

            if (filterBy == 5) {
                query = query.equalTo("batchId", id);
            }

            if (filterBy == 1) {
                query = query.equalTo("body", id).equalTo("type", ChatMessage.Type.Post.intValue());
            }

            List<RealmChatMessage> list = query.findAll();
            List<String> messageIds = new ArrayList<String>();
            if (list.size() > 0) {
                realm.beginTransaction();

                try {
                    for (RealmChatMessage msgx : list) {
                        messageIds.add(msgx.getId());
                        // Child record ids are collected before deleteFromRealm, because a Realm
                        // object can no longer be read once it is deleted.
                        noteIds.addAll(ChildRecordDao.findRecordIds(realm, msgx.getId()));
                        msgx.deleteFromRealm();
                    }

                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }
            }

            // Posted after the transaction, and only when the deleted messages had child records;
            // one event lists all of them.
            if (noteIds.size() > 0) {
                EventBus.getDefault().post(new NoteUpdateEvent(noteIds));
            }

            return messageIds;
        });
    }

    /**
     * Finds the Post messages for one content id, then keeps in memory only those whose contextId
     * is in contactIds, so contactIds must be non-null.
     */
    public static AsyncResult<List<ChatMessage>> getChatMessagesByContentIdAndReceiverId(final String contentId, final List<String> contactIds) {
        return RealmExecutor.execute((realm) -> {
            List list = ChatMessageStore.validator(realm.where(RealmChatMessage.class)).equalTo("body", contentId).equalTo("type", ChatMessage.Type.Post.intValue()).findAll();
            List<RealmChatMessage> items = new ArrayList<RealmChatMessage>();
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                RealmChatMessage object = (RealmChatMessage) iterator.next();
                if (contactIds.contains(object.getContextId())) {
                    items.add(object);
                }
            }

            return ChatMessageConverter.toChatMessages(items);
        });
    }

    /**
     * Pages the Post messages of one context, newest first by localCreateAt. A limit of 0 returns
     * them all; otherwise it returns rows offset to offset+limit, clipped to the result size.
     * Example: 25 rows with offset 20 and limit 10 give rows 20 to 24, and offset 30 gives an
     * empty list.
     */
    public static AsyncResult<List<ChatMessage>> getContentTypeChatMessagesForContact(final String contactId, final int offset, final int limit) {
        return RealmExecutor.execute((realm) -> {
            RealmQuery<RealmChatMessage> query = ChatMessageStore.validator(realm.where(RealmChatMessage.class)).equalTo("type", ChatMessage.Type.Post.intValue());
            List<RealmChatMessage> items = query.equalTo("contextId", contactId).findAllSorted("localCreateAt", Sort.DESCENDING);
            if (limit != 0) {
                int start = offset;
                int end = offset + limit;
                if (end > items.size()) {
                    end = items.size();
                }

                if (start >= end) {
                    return new ArrayList<ChatMessage>();
                }

                items = items.subList(start, end);
            }

            return ChatMessageConverter.toChatMessages(items);
        });
    }

    /**
     * The index is the count of non-Deleting messages in the context with a later createAt, so the
     * newest message is 0; returns -1 when the id is not found. The first lookup by id does not
     * exclude Deleting rows.
     */
    public static AsyncResult<Integer> getIndexOfChatMessagesForContact(final String chatMessageId, final String contactId) {
        return RealmExecutor.execute((realm) -> {
            RealmChatMessage msg = realm.where(RealmChatMessage.class).equalTo("id", chatMessageId).findFirst();
            if (msg == null) {
                return -1;
            } else {
                RealmQuery<RealmChatMessage> query = ChatMessageStore.validator(realm.where(RealmChatMessage.class));
                long counts = query.equalTo("contextId", contactId).greaterThan("createAt", msg.getCreateAt()).count();
                return (int) counts;
            }
        });
    }

    /**
     * Uses the same paging as getContentTypeChatMessagesForContact, but over all types and filters
     * 0 to 6. Filter 6 reads id as a decimal state code, e.g. "104" for SendFailed, and a
     * non-numeric id throws NumberFormatException.
     */
    public static AsyncResult<List<ChatMessage>> getChatMessagesBy(String id, int filterBy, int offset, int limit) {
        return RealmExecutor.execute((realm) -> {
            RealmQuery<RealmChatMessage> query = ChatMessageStore.validator(realm.where(RealmChatMessage.class));
            if (filterBy == 0) {
                query = query.equalTo("id", id);
            }

            if (filterBy == 3) {
                query = query.equalTo("sender.id", id);
            }

            if (filterBy == 4) {
                query = query.equalTo("inappReceiver.id", id);
            }

            if (filterBy == 5) {
                query = query.equalTo("batchId", id);
            }

            if (filterBy == 1) {
                query = query.equalTo("body", id).equalTo("type", ChatMessage.Type.Post.intValue());
            }

            if (filterBy == 2) {
                query = query.equalTo("contextId", id);
            }

            if (filterBy == 6) {
                query = query.equalTo("state", Integer.valueOf(id));
            }

            List<RealmChatMessage> items = query.findAllSorted("localCreateAt", Sort.DESCENDING);
            if (limit != 0 && items.size() > 0) {
                int start = offset;
                int end = offset + limit;
                if (end >= items.size()) {
                    end = items.size();
                }

                if (start >= end) {
                    return new ArrayList<ChatMessage>();
                }

                items = items.subList(start, end);
            }

            return ChatMessageConverter.toChatMessages(items);
        });
    }

    /**
     * Converts the message to a Realm row through ChatMessageConverter and returns that row as a
     * ChatMessage; no transaction is opened here.
     */
    public static AsyncResult<ChatMessage> insert(final MutableChatMessage message) {
        return RealmExecutor.execute((realm) -> {
            RealmChatMessage realmObject = ChatMessageConverter.toRealmChatMessage(realm, message);
            return ChatMessageConverter.toChatMessage(realmObject);
        });
    }

    /**
     * Returns null when expires is exactly 1. A category that is missing or not in Type becomes
     * UNKNOWN, and its raw code is kept in unknownCategory; known categories store -100 there.
     * timestamp fills both createAt and localCreateAt.
     */
    public static MutableChatMessage fromJson(JSONObject dict) {
        String msgId = dict.optString("msgid", null);
        String sender = dict.optString("sender", null);
        String receiver = dict.optString("receiver", null);
        ChatMessage.Type category = ChatMessage.Type.fromInt(dict.optInt("category", -100));
        int unknownCategory;
        if (category == ChatMessage.Type.UNKNOWN) {
            unknownCategory = dict.optInt("category", -100);
        } else {
            unknownCategory = ChatMessage.Type.UNKNOWN.intValue();
        }

        String msgBody = dict.optString("msgbody");
        long expires = dict.optLong("expires");
        long timestamp = dict.optLong("timestamp");
        String gif = dict.optString("guggy");
        String mochaContentId = dict.optString("mocha_content_id", null);

        MutableChatMessage message;
        if (expires == 1L) {
            message = null;
        } else {
            // Only values above 1 are adjusted, so 0 stays 0 and the message never expires.
            // Example: expires 60000 with server_ts 5000 ms ahead of the local clock becomes
            // 55000.
            if (expires > 1L) {
                // Shift by the offset between the server clock and the local clock
                expires -= dict.optLong("server_ts") - System.currentTimeMillis();
            }

            String batchId = JsonIntReader.optString(dict, "batch_id", (String) null);
            // The state is read as a legacy code with default 0 (Unread) and converted by
            // fromOldState, which throws for codes of 100 or more.
            ChatMessage.State state = ChatMessage.State.fromOldState(JsonIntReader.optInt(dict, "state", 0));
            boolean voicePlayed = JsonIntReader.optBoolean(dict, "voice_played", false);
            // contextId defaults to the receiver when the dictionary has none.
            String contextId = JsonIntReader.optString(dict, "contextId", receiver);
            List<String> smsDeliveryFailurePhoneNumbers = JsonIntReader.optStringList(dict, "sendFailedPhoneNumbers", (List) null);
            // Receivers that start with "+" or "outapp" go in the out-of-app receiver slot; any
            // other receiver goes in the in-app slot.
            if (!receiver.startsWith("+") && !receiver.startsWith("outapp")) {
                message = new MutableChatMessage(msgId, contextId, batchId, sender, receiver, null, gif, state, category, unknownCategory, timestamp, timestamp, expires, msgBody, voicePlayed, mochaContentId, smsDeliveryFailurePhoneNumbers);
            } else {
                message = new MutableChatMessage(msgId, contextId, batchId, sender, null, receiver, gif, state, category, unknownCategory, timestamp, timestamp, expires, msgBody, voicePlayed, mochaContentId, smsDeliveryFailurePhoneNumbers);
            }
        }

        return message;
    }

    /**
     * The failure event is posted only after realm.commitTransaction() returns. On the exception path realm.cancelTransaction()
     * runs, no event is posted and the exception is rethrown.
     */
    public static AsyncResult<Void> setPostingToFailed(final long messageExpirationTimeout) {
        return RealmExecutor.execute((realm) -> {
            List<ChatMessageSendFailureInfo> updatedMessages = new ArrayList<ChatMessageSendFailureInfo>();
            realm.beginTransaction();

            try {
                // The converter adds the messages it marks failed to updatedMessages, using the
                // timeout; an empty list means nothing is logged or posted.
                ChatMessageConverter.markPostingAsFailed(realm, updatedMessages, messageExpirationTimeout);
                realm.commitTransaction();
                if (updatedMessages.size() > 0) {
                    Logger.getInstance().info(TAG, updatedMessages.size() + " messages failed");
                    EventBus.getDefault().post(new ChatMessageSendFailureEvent(updatedMessages));
                }
            } catch (Exception e) {
                realm.cancelTransaction();
                throw e;
            }

            return null;
        });
    }

    /**
     * Blocks the calling thread until the async unread query gives its first result; a null list
     * counts as 0.
     */
    public static int getNumOfUnreadChatMessagesSync(String userId, boolean withPost) {
        List<ChatMessage> messages = ChatMessageStore.getUnreadChatMessagesForUser(userId, withPost).toBlocking().first();
        return messages != null ? messages.size() : 0;
    }
}
