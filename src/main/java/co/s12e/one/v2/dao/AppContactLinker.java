package co.s12e.one.v2.dao;

import android.text.TextUtils;

import co.s12e.one.events.ChatMessageIdsEvent;
import co.s12e.one.events.ContentRemovedEvent;
import co.s12e.one.events.NoteUpdateEvent;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.data.CommentEntity;
import co.s12e.one.v2.data.CommentRecord;
import co.s12e.one.v2.data.ContentFileRecord;
import co.s12e.one.v2.data.ContentLinkRecord;
import co.s12e.one.v2.data.ContentRecord;
import co.s12e.one.v2.data.RealmChatMessage;
import co.s12e.one.v2.data.UserRecord;
import co.s12e.one.v2.mapper.ChildRecordSaver;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.ChatMessageSendFailureInfo;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.model.ContentSendFailureInfo;
import co.s12e.one.v2.model.MutableContent;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.util.StringListConverter;

import de.greenrobot.event.EventBus;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;

/**
 * The contents' records (ContentRecord): reading, converting to Content, creating from a draft,
 * updating, removing with what belongs to them, and relinking their recipients. Methods that
 * write run inside the caller's transaction, except updateContent and deleteContent, which have
 * their own.
 */
public final class AppContactLinker {
    /**
     * How long a content or message may stay Sending before a soft clean-up marks it failed.
     */
    private static final long SEND_TIMEOUT = 30 * 1000;

    private AppContactLinker() {
    }

    // ---- reading ----

    public static List<Content> getContents(Realm realm, List<String> contentIds) {
        return toContents(realm.where(ContentRecord.class).in("id", contentIds.toArray(new String[0]))
                .findAllSorted("createAt", Sort.DESCENDING));
    }

    public static List<Content> getContentsByAuthorId(Realm realm, String authorId) {
        return toContents(realm.where(ContentRecord.class).equalTo("author.id", authorId)
                .findAllSorted("createAt", Sort.DESCENDING));
    }

    /**
     * The contents the user received.
     */
    public static List<Content> getReceivedContents(Realm realm, String userId) {
        return toContents(realm.where(ContentRecord.class).equalTo("receiveUsers.id", userId)
                .findAllSorted("createAt", Sort.DESCENDING));
    }

    public static Long getReceivedContentsCount(Realm realm, String userId) {
        return realm.where(ContentRecord.class).equalTo("receiveUsers.id", userId).count();
    }

    /**
     * The content and those created after it, newest first; empty for an unknown id.
     */
    public static List<Content> getContentsAfterContent(Realm realm, String contentId) {
        ContentRecord record = realm.where(ContentRecord.class).equalTo("id", contentId).findFirst();
        if (record == null) {
            return new ArrayList<Content>();
        }
        return toContents(realm.where(ContentRecord.class).greaterThan("createAt", record.getCreateAt() - 1)
                .findAllSorted("createAt", Sort.DESCENDING));
    }

    public static Content toContent(ContentRecord r) {
        if (r == null) {
            return null;
        }
        List<User> receiveUsers = new ArrayList<User>();
        for (UserRecord user : r.getReceiveUsers()) {
            receiveUsers.add(ChildRecordSaver.toUser(user));
        }
        return new Content(r.getId(), ChildRecordSaver.toUser(r.getAuthor()), r.getBody(),
                Content.State.fromInt(r.getState()), Content.Type.fromInt(r.getType()),
                Content.Privacy.fromInt(r.getPrivacy()), receiveUsers, ChildRecordSaver.toAppContacts(r.getFiles()),
                ChildRecordSaver.toAddressBookContacts(r.getLinks()), r.isFavourited(), r.getLocalCreateAt(),
                r.getCreateAt(), r.getDeliveredAt(), r.getExpiration(), r.getTotalCommentsCount(),
                r.getUnreadCommentsCount(), r.getMochaContentId(),
                StringListConverter.stringToList(r.getSmsDeliveryFailurePhoneNumbers()), r.isOpenComments(),
                r.isOpenCommentsMute(), r.getDraftInfo());
    }

    public static List<Content> toContents(List<ContentRecord> records) {
        List<Content> result = new ArrayList<Content>();
        for (ContentRecord record : records) {
            result.add(toContent(record));
        }
        return result;
    }

    // ---- writing (inside the caller's transaction) ----

    public static ContentRecord saveRecord(Realm realm, ContentRecord record) {
        return realm.copyToRealmOrUpdate(record);
    }

    public static void saveRecords(Realm realm, List<ContentRecord> records) {
        realm.copyToRealmOrUpdate(records);
    }

    /**
     * A new Sending content of the session user from the draft, sent to the draft's app contacts
     * and address-book contacts that are stored. Returns the stored record.
     */
    public static ContentRecord createRecord(Realm realm, ContentDraft draft) throws JSONException {
        long now = System.currentTimeMillis();
        ContentRecord record = new ContentRecord();
        record.setId(TextUtils.isEmpty(draft.contentId) ? UUID.randomUUID().toString() : draft.contentId);
        record.setAuthor(ChildRecordSaver.userRecord(realm, UserSession.getInstance().getUserId()));
        record.setBody(draft.getContentBody());
        record.setState(Content.State.SENDING.intValue());
        record.setType(draft.type.intValue());
        record.setPrivacy(draft.privacy.intValue());
        record.setCreateAt(now);
        record.setLocalCreateAt(now);
        record.setExpiration(draft.expiration);
        record.setDraftInfo(draft.toString());
        record.setOpenComments(draft.openComments);
        setRecipients(realm, record, draft.appContactIds, draft.addressBookContactIds);
        return realm.copyToRealmOrUpdate(record);
    }

    private static void setRecipients(Realm realm, ContentRecord record, List<String> appContactIds, List<String> addressBookContactIds) {
        if (appContactIds != null) {
            for (String id : appContactIds) {
                ContentFileRecord appContact = realm.where(ContentFileRecord.class).equalTo("id", id).findFirst();
                if (appContact != null) {
                    record.getFiles().add(appContact);
                }
            }
        }
        if (addressBookContactIds != null) {
            for (String id : addressBookContactIds) {
                ContentLinkRecord addressBookContact = ChildRecordSaver.findAddressBookContact(realm, id);
                if (addressBookContact != null) {
                    record.getLinks().add(addressBookContact);
                }
            }
        }
    }

    /**
     * Removes the expired contents with their Post messages and comments, and the expired chat
     * messages, filling in the removed ids. Their notifications are left to the caller.
     */
    public static void cleanExpired(Realm realm, List<String> contentIds, List<String> msgIds) {
        long now = System.currentTimeMillis();
        for (ContentRecord record : realm.where(ContentRecord.class).findAll()) {
            if (record.getExpiration() != 0 && record.getCreateAt() + record.getExpiration() < now) {
                contentIds.add(record.getId());
                removeRecords(realm, record.getId(), msgIds, null);
            }
        }
        for (RealmChatMessage message : realm.where(RealmChatMessage.class).findAll()) {
            if (message.getExpiration() > 0 && message.getCreateAt() + message.getExpiration() <= now) {
                msgIds.add(message.getId());
                message.deleteFromRealm();
            }
        }
    }

    /**
     * Marks failed the contents and messages still Sending: all of them when hard (no send can be
     * on its way), else those Sending for longer than SEND_TIMEOUT. A content's Post messages fail
     * with it.
     */
    public static void markFailed(Realm realm, boolean hard, List<ContentSendFailureInfo> contents, List<ChatMessageSendFailureInfo> messages) {
        long timeout = hard ? 0 : SEND_TIMEOUT;
        long deadline = System.currentTimeMillis() - timeout;
        for (ContentRecord record : realm.where(ContentRecord.class).equalTo("state", Content.State.SENDING.intValue()).findAll()) {
            if (record.getLocalCreateAt() <= deadline) {
                record.setState(Content.State.SEND_FAILED.intValue());
                ChatMessageConverter.handleFailed(realm, record);
                contents.add(new ContentSendFailureInfo(record));
            }
        }
        ChatMessageConverter.markPostingAsFailed(realm, messages, timeout);
    }

    /**
     * Removes the content, its Post messages, its comments and the notifications of both, filling
     * in the removed message, comment (when the list is given) and notification ids.
     */
    public static void removeContent(Realm realm, String contentId, List<String> msgIds, List<String> commentIds, List<Long> noteIds) throws JSONException {
        List<String> removedMsgIds = new ArrayList<String>();
        removeRecords(realm, contentId, removedMsgIds, commentIds);
        for (String msgId : removedMsgIds) {
            noteIds.addAll(ChildRecordDao.removeByMessageId(realm, msgId));
        }
        noteIds.addAll(ChildRecordDao.removeByContentId(realm, contentId));
        msgIds.addAll(removedMsgIds);
    }

    private static void removeRecords(Realm realm, String contentId, List<String> msgIds, List<String> commentIds) {
        for (RealmChatMessage message : realm.where(RealmChatMessage.class).equalTo("body", contentId)
                .equalTo("type", ChatMessage.Type.Post.intValue()).findAll()) {
            msgIds.add(message.getId());
            message.deleteFromRealm();
        }
        for (CommentEntity comment : realm.where(CommentEntity.class).equalTo("contentId", contentId).findAll()) {
            if (commentIds != null) {
                commentIds.add(comment.getId());
            }
            comment.deleteFromRealm();
        }
        for (CommentRecord comment : realm.where(CommentRecord.class).equalTo("feed", contentId).findAll()) {
            if (commentIds != null) {
                commentIds.add(comment.getId());
            }
            comment.deleteFromRealm();
        }
        realm.where(ContentRecord.class).equalTo("id", contentId).findAll().deleteAllFromRealm();
    }

    /**
     * The contents sent to an address-book contact who became an app contact are now sent to the
     * app contact.
     */
    public static void link(Realm realm, ContentLinkRecord addressBookContact, ContentFileRecord appContact) {
        for (ContentRecord record : realm.where(ContentRecord.class).equalTo("links.id", addressBookContact.getId()).findAll()) {
            record.getLinks().remove(addressBookContact);
            if (!record.getFiles().contains(appContact)) {
                record.getFiles().add(appContact);
            }
        }
    }

    // ---- writing in a transaction of their own ----

    /**
     * Removes the content like removeContent, then posts what was removed on the bus.
     */
    public static void deleteContent(EventBus bus, Realm realm, String contentId) throws Exception {
        List<String> msgIds = new ArrayList<String>();
        List<Long> noteIds = new ArrayList<Long>();
        realm.beginTransaction();
        try {
            removeContent(realm, contentId, msgIds, null, noteIds);
            realm.commitTransaction();
        } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
        }
        bus.post(new ContentRemovedEvent(contentId));
        if (msgIds.size() > 0) {
            bus.post(new ChatMessageIdsEvent(msgIds));
        }
        if (noteIds.size() > 0) {
            bus.post(new NoteUpdateEvent(noteIds));
        }
    }

    /**
     * Stores the content (new or replacing the stored one; a new one gets its chats' Post
     * messages); with pickOldState a stored content keeps its state. Returns the stored content.
     */
    public static Content updateContent(Realm realm, MutableContent content, boolean pickOldState) {
        realm.beginTransaction();
        try {
            ContentRecord old = realm.where(ContentRecord.class).equalTo("id", content.id).findFirst();
            ContentRecord record = new ContentRecord();
            record.setId(content.id);
            record.setAuthor(content.author != null ? ChildRecordSaver.toRecord(content.author) : old != null ? old.getAuthor() : null);
            record.setBody(content.body);
            record.setState(pickOldState && old != null ? old.getState() : content.state.intValue());
            record.setType(content.type.intValue());
            record.setPrivacy(content.privacy.intValue());
            record.setFavourited(content.favored);
            record.setCreateAt(content.createAt);
            record.setLocalCreateAt(content.localCreateAt);
            record.setDeliveredAt(content.deliveredAt);
            record.setExpiration(content.expiration);
            record.setTotalCommentsCount(content.totalCommentsCount);
            record.setUnreadCommentsCount(content.unreadCommentsCount);
            record.setMochaContentId(content.mochaContentId);
            record.setSmsDeliveryFailurePhoneNumbers(StringListConverter.listToString(content.smsDeliveryFailurePhoneNumbers));
            record.setDraftInfo(content.draftInfo);
            record.setOpenComments(content.openComments);
            record.setOpenCommentsMute(content.openCommentsMute);
            if (content.enableUsers != null) {
                for (User user : content.enableUsers) {
                    record.getReceiveUsers().add(ChildRecordSaver.toRecord(user));
                }
            }
            setRecipients(realm, record, content.appContactsIds, content.addressBookContactsIds);
            record = realm.copyToRealmOrUpdate(record);
            if (old == null) {
                ChatMessageConverter.handleListed(realm, record, UserSession.getInstance().getUserId());
            }
            realm.commitTransaction();
            return toContent(record);
        } catch (RuntimeException e) {
            realm.cancelTransaction();
            throw e;
        }
    }
}
