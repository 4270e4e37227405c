/*
 * Static helpers that sit between the Realm layer and the chat model. handleCreated or
 * handleListed write a content's Post messages. postMessages finds them again by their body and
 * Post type, so handleSucceeded can move them to Normal and handleFailed can move them to
 * SendFailed; markPostingAsFailed does the same after a timeout. toChatMessage reads a stored row
 * into the model, and toRealmChatMessage writes a model back, resolving sender, receivers and
 * content to rows that are already stored. moveToAppContact re-keys a whole thread when an
 * address-book contact becomes an app contact.
 */
package co.s12e.one.v2.dao;

import co.s12e.one.v2.data.ContentFileRecord;
import co.s12e.one.v2.data.ContentLinkRecord;
import co.s12e.one.v2.data.ContentRecord;
import co.s12e.one.v2.data.RealmChatContext;
import co.s12e.one.v2.data.RealmChatMessage;
import co.s12e.one.v2.mapper.ChildRecordSaver;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.ChatMessageSendFailureInfo;
import co.s12e.one.v2.model.MutableChatMessage;
import co.s12e.one.v2.util.StringListConverter;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts chat messages between RealmChatMessage and ChatMessage, and keeps the Post messages of
 * a content: one per recipient, in the recipient's chat thread, with the content id as body and
 * as batch id. Methods taking a Realm run inside the caller's transaction, except
 * toRealmChatMessage, which has its own.
 */
public final class ChatMessageConverter {
    private ChatMessageConverter() {
    }

    /**
     * Adds a Sending Post message for every recipient of a new content.
     */
    public static void handleCreated(Realm realm, ContentRecord record) {
        // File recipients use their own id as the thread id, while link recipients below use their
        // appId, so each message lands in its recipient's thread. Null entries in either list are
        // skipped.
        for (ContentFileRecord appContact : record.getFiles()) {
            if (appContact != null) {
                realm.copyToRealmOrUpdate(postMessage(record, appContact.getId(), appContact, null));
            }
        }
        for (ContentLinkRecord addressBookContact : record.getLinks()) {
            if (addressBookContact != null) {
                realm.copyToRealmOrUpdate(postMessage(record, addressBookContact.getAppId(), null, addressBookContact));
            }
        }
    }

    /**
     * Adds the sent Post messages of a content the backend listed: one per recipient of the user's
     * own, one in the author's chat for a friend's.
     */
    public static void handleListed(Realm realm, ContentRecord record, String userId) {
        // A null author falls to the else branch, so the content is treated as the user's own and
        // gets one message per recipient.
        if (record.getAuthor() != null && !record.getAuthor().getId().equals(userId)) {
            realm.copyToRealmOrUpdate(postMessage(record, record.getAuthor().getId(), null, null));
        } else {
            handleCreated(realm, record);
        }
        // This runs after the insert in either branch, so every Post message of this content, new
        // or older, ends up Normal with the record's current createAt and mochaContentId.
        handleSucceeded(realm, record);
    }

    private static RealmChatMessage postMessage(ContentRecord record, String contextId, ContentFileRecord appContact, ContentLinkRecord addressBookContact) {
        RealmChatMessage message = new RealmChatMessage();
        // The id is the content id plus the thread id, e.g. "c1:u7" for content c1 in thread u7.
        // Calling again for the same content and recipient gives the same id, so
        // copyToRealmOrUpdate updates that row instead of adding another.
        message.setId(record.getId() + ":" + contextId);
        message.setContextId(contextId);
        message.setBatchId(record.getId());
        message.setSender(record.getAuthor());
        // handleCreated sets exactly one of the two receivers; both stay null for the
        // author's-thread message written by handleListed.
        message.setInappReceiver(appContact);
        message.setOutappReceiver(addressBookContact);
        message.setState(ChatMessage.State.Sending.intValue());
        message.setType(ChatMessage.Type.Post.intValue());
        message.setUnknownType(ChatMessage.Type.UNKNOWN.intValue());
        message.setCreateAt(record.getCreateAt());
        message.setLocalCreateAt(record.getLocalCreateAt());
        message.setExpiration(record.getExpiration());
        // The body holds the content id, which is the value postMessages searches on to find these
        // rows later.
        message.setBody(record.getId());
        message.setContent(record);
        return message;
    }

    /**
     * This needs the caller's open transaction because it edits managed rows; if the content has
     * no Post messages, it does nothing.
     */
    public static void handleFailed(Realm realm, ContentRecord record) {
        for (RealmChatMessage message : postMessages(realm, record)) {
            message.setState(ChatMessage.State.SendFailed.intValue());
        }
    }

    public static void handleSucceeded(Realm realm, ContentRecord record) {
        for (RealmChatMessage message : postMessages(realm, record)) {
            message.setState(ChatMessage.State.Normal.intValue());
            message.setCreateAt(record.getCreateAt());
            message.setMochaContentId(record.getMochaContentId());
        }
    }

    private static List<RealmChatMessage> postMessages(Realm realm, ContentRecord record) {
        // Matching on type as well keeps other message types whose body equals the content id out
        // of the state changes.
        return realm.where(RealmChatMessage.class).equalTo("body", record.getId())
                .equalTo("type", ChatMessage.Type.Post.intValue()).findAll();
    }

    public static void update(Realm realm, List<RealmChatMessage> messages) {
        realm.copyToRealmOrUpdate(messages);
    }

    public static ChatMessage toChatMessage(RealmChatMessage m) {
        // Null in gives null out, so toChatMessages keeps null entries in their place.
        if (m == null) {
            return null;
        }
        // State and Type are rebuilt from their stored ints, and the failed SMS numbers from the
        // single string that toRealmChatMessage stored with listToString.
        return new ChatMessage(m.getId(), m.getContextId(), m.getBatchId(), ChildRecordSaver.toUser(m.getSender()),
                ChildRecordSaver.toAppContact(m.getInappReceiver()), ChildRecordSaver.toAddressBookContact(m.getOutappReceiver()),
                m.getGuggyResult(), ChatMessage.State.fromInt(m.getState()), ChatMessage.Type.fromInt(m.getType()),
                m.getUnknownType(), m.getCreateAt(), m.getLocalCreateAt(), m.getExpiration(), m.getBody(), m.isVoicePlayed(),
                AppContactLinker.toContent(m.getContent()), m.getMochaContentId(),
                StringListConverter.stringToList(m.getSmsDeliveryFailurePhoneNumbers()));
    }

    public static List<ChatMessage> toChatMessages(List<RealmChatMessage> messages) {
        List<ChatMessage> result = new ArrayList<ChatMessage>();
        for (RealmChatMessage message : messages) {
            result.add(toChatMessage(message));
        }
        return result;
    }

    /**
     * Stores the message in a transaction of its own, linked to its sender, receiver and content,
     * and keeps the chat context of its thread when that contact is known. Returns the stored
     * record.
     */
    public static RealmChatMessage toRealmChatMessage(Realm realm, MutableChatMessage m) {
        // This must not be called while the Realm is already in a write transaction, because Realm
        // does not allow nested ones.
        realm.beginTransaction();
        try {
            RealmChatMessage r = new RealmChatMessage();
            r.setId(m.id);
            r.setContextId(m.contextId);
            r.setBatchId(m.batchId);
            r.setSender(ChildRecordSaver.userRecord(realm, m.senderId));
            if (m.inappReceiverId != null) {
                // An id with no stored row leaves the receiver null, because findFirst returns
                // null in that case.
                r.setInappReceiver(realm.where(ContentFileRecord.class).equalTo("id", m.inappReceiverId).findFirst());
            }
            if (m.outappReceiverId != null) {
                r.setOutappReceiver(ChildRecordSaver.findAddressBookContact(realm, m.outappReceiverId));
            }
            r.setGuggyResult(m.guggyResult);
            r.setState(m.state.intValue());
            r.setType(m.type.intValue());
            r.setUnknownType(m.unknownType);
            r.setCreateAt(m.createAt);
            // A zero local time counts as unset and is replaced by the current time;
            // markPostingAsFailed measures its timeout from this value.
            r.setLocalCreateAt(m.localCreateAt != 0 ? m.localCreateAt : System.currentTimeMillis());
            r.setExpiration(m.expiration);
            r.setBody(m.body);
            r.setVoicePlayed(m.voicePlayed);
            if (m.content != null) {
                r.setContent(realm.where(ContentRecord.class).equalTo("id", m.content.id).findFirst());
            }
            r.setMochaContentId(m.mochaContentId);
            r.setSmsDeliveryFailurePhoneNumbers(StringListConverter.listToString(m.smsDeliveryFailurePhoneNumbers));
            // The managed copy replaces r, so the caller gets the stored row rather than the
            // detached object built above.
            r = realm.copyToRealmOrUpdate(r);

            // The thread id is tried as an app contact id and, when it has the address-book form,
            // as an address-book contact id. A thread whose contact is found in neither gets no
            // chat context saved.
            ContentFileRecord appContact = realm.where(ContentFileRecord.class).equalTo("id", m.contextId).findFirst();
            ContentLinkRecord addressBookContact = AddressBookContact.isAddressBookContactId(m.contextId)
                    ? ChildRecordSaver.findAddressBookContact(realm, m.contextId) : null;
            if (appContact != null || addressBookContact != null) {
                ChildRecordSaver.save(realm, appContact, addressBookContact);
            }
            realm.commitTransaction();
            return r;
        } catch (RuntimeException e) {
            // Any runtime failure rolls back the whole write, message and context alike, before
            // the exception is rethrown.
            realm.cancelTransaction();
            throw e;
        }
    }

    /**
     * Moves to SendFailed the messages still Sending timeout ms after they were created.
     */
    public static void markPostingAsFailed(Realm realm, List<ChatMessageSendFailureInfo> failures, long timeout) {
        // Messages created locally at or before this instant are overdue. With now at 100000 and a
        // timeout of 30000, the deadline is 70000: a message from 65000 fails, and one from 75000
        // stays Sending.
        long deadline = System.currentTimeMillis() - timeout;
        for (RealmChatMessage message : realm.where(RealmChatMessage.class)
                .equalTo("state", ChatMessage.State.Sending.intValue()).findAll()) {
            if (message.getLocalCreateAt() <= deadline) {
                message.setState(ChatMessage.State.SendFailed.intValue());
                // Each failure is appended to the caller's list for reporting; the caller's
                // transaction is needed because states change here.
                failures.add(new ChatMessageSendFailureInfo(message));
            }
        }
    }

    /**
     * The thread with an address-book contact who joined becomes the thread with the app contact.
     */
    public static void moveToAppContact(Realm realm, ContentLinkRecord addressBookContact, ContentFileRecord appContact) {
        List<RealmChatMessage> messages = realm.where(RealmChatMessage.class)
                .equalTo("contextId", addressBookContact.getAppId()).findAll();
        // This is checked before the loop because the results are a live query on contextId, so
        // after re-keying they may no longer list these messages.
        boolean hadMessages = !messages.isEmpty();
        for (RealmChatMessage message : messages) {
            message.setContextId(appContact.getId());
            // Only messages addressed to that contact swap receivers; other messages in the thread
            // keep their receivers and just change thread.
            if (message.getOutappReceiver() != null
                    && addressBookContact.getAppId().equals(message.getOutappReceiver().getAppId())) {
                message.setOutappReceiver(null);
                message.setInappReceiver(appContact);
            }
        }
        // The old thread's context is deleted whether or not it had messages; a context for the
        // app contact is saved only when messages moved over.
        realm.where(RealmChatContext.class).equalTo("id", addressBookContact.getAppId()).findAll().deleteAllFromRealm();
        if (hadMessages) {
            ChildRecordSaver.save(realm, appContact, null);
        }
    }
}
