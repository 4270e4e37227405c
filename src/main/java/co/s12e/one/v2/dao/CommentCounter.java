/*
 * Counts comments with Realm queries and converts both stored comment kinds into the one Comment
 * model. The last constructor flag is false for private comments and true for open ones. Private
 * comments are counted by a filter code and open ones by their content, each optionally narrowed
 * to unread. assignToAppContact rewrites stored ids in place when a phone number becomes an app
 * contact.
 */
package co.s12e.one.v2.dao;

import co.s12e.one.v2.data.CommentEntity;
import co.s12e.one.v2.data.CommentRecord;
import co.s12e.one.v2.data.ContentFileRecord;
import co.s12e.one.v2.model.Comment;
import co.s12e.one.v2.model.CommentStore;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts and converts the comments of contents: private comments (CommentEntity) and open
 * comments (CommentRecord), the replies in the open discussion of a content.
 */
public final class CommentCounter {
    private CommentCounter() {
    }

    /**
     * Private comments matching id under a CommentStore.COMMENT_FILTER_* code; with unreadOnly
     * only the UNREAD ones.
     */
    public static long countComments(Realm realm, String id, int by, boolean unreadOnly) {
        RealmQuery<CommentEntity> query = realm.where(CommentEntity.class);
        // A code that matches no case adds no filter, so the count covers every private comment,
        // or every unread one.
        switch (by) {
            case CommentStore.COMMENT_FILTER_ID:
                query = query.equalTo("id", id);
                break;
            case CommentStore.COMMENT_FILTER_CONTENT_ID:
                query = query.equalTo("contentId", id);
                break;
            case CommentStore.COMMENT_FILTER_AUTHOR_ID:
                query = query.equalTo("authorId", id);
                break;
            case CommentStore.COMMENT_FILTER_NOT_AUTHOR_ID:
                // This counts everyone's comments except those written by id.
                query = query.notEqualTo("authorId", id);
                break;
            case CommentStore.COMMENT_FILTER_OPTIMISTICS:
                // This selects comments whose id starts with the optimistic prefix; the id
                // argument is not used in this case.
                query = query.beginsWith("id", CommentStore.OPTIMISTIC_COMMENT_ID_PREFIX);
                break;
        }
        if (unreadOnly) {
            query = query.equalTo("state", Comment.State.UNREAD.intValue());
        }
        return query.count();
    }

    /**
     * Open comments of the content; with unreadOnly only the unread ones.
     */
    public static long countReplies(Realm realm, String contentId, boolean unreadOnly) {
        // Open comments point to their content through the feed field, so this counts all replies
        // under that content.
        RealmQuery<CommentRecord> query = realm.where(CommentRecord.class).equalTo("feed", contentId);
        if (unreadOnly) {
            query = query.equalTo("unRead", true);
        }
        return query.count();
    }

    public static Comment toComment(CommentEntity entity) {
        if (entity == null) {
            return null;
        }
        // Private comments keep their receiver and their stored state value.
        return new Comment(entity.getId(), entity.getAuthorId(), entity.getReceiverId(), entity.getContentId(),
                Comment.State.fromInt(entity.getState()), entity.getCreateAt(), entity.getText(), false);
    }

    public static List<Comment> toComments(List<CommentEntity> entities) {
        List<Comment> result = new ArrayList<Comment>();
        for (CommentEntity entity : entities) {
            result.add(toComment(entity));
        }
        return result;
    }

    public static Comment toComment(CommentRecord record) {
        if (record == null) {
            return null;
        }
        // Open comments carry no receiver here, and their unread flag maps to UNREAD or NORMAL.
        return new Comment(record.getId(), record.getAuthorId(), null, record.getContentId(),
                record.isUnRead() ? Comment.State.UNREAD : Comment.State.NORMAL, record.getCreate(), record.getText(), true);
    }

    public static List<Comment> toCommentList(List<CommentRecord> records) {
        List<Comment> result = new ArrayList<Comment>();
        for (CommentRecord record : records) {
            result.add(toComment(record));
        }
        return result;
    }

    /**
     * The comments written by or to a phone number become the new app contact's. Runs inside the
     * caller's transaction.
     */
    public static void assignToAppContact(Realm realm, String phoneNumber, ContentFileRecord appContact) {
        // Author and receiver are rewritten in separate passes, so a comment both written and
        // received by that number gets both ids changed.
        for (CommentEntity entity : realm.where(CommentEntity.class).equalTo("authorId", phoneNumber).findAll()) {
            entity.setAuthorId(appContact.getId());
        }
        for (CommentEntity entity : realm.where(CommentEntity.class).equalTo("receiverId", phoneNumber).findAll()) {
            entity.setReceiverId(appContact.getId());
        }
        // For open comments only the author is rewritten; no receiver field is touched.
        for (CommentRecord record : realm.where(CommentRecord.class).equalTo("authorId", phoneNumber).findAll()) {
            record.setAuthorId(appContact.getId());
        }
    }
}
