/*
 * Keeps comments for content in Realm as CommentRecord objects and hands callers Comment objects
 * built by CommentCounter. Each method runs its Realm work through RealmExecutor.execute, and each
 * write runs in a transaction that is cancelled and the exception rethrown on failure. Queries
 * select a content's comments by the feed field. The unRead flag set on save is read by
 * isCommentsUnRead and cleared by setCommentStatusToRead. When fireEvent is true, saves and
 * deletes post CommentSavedEvent or CommentDeletedEvent on the default EventBus after the commit.
 */
package co.s12e.one.v2.model;

import de.greenrobot.event.EventBus;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.mapper.ChildRecordSaver;
import co.s12e.one.v2.dao.CommentCounter;
import co.s12e.one.v2.events.CommentDeletedEvent;
import co.s12e.one.v2.events.CommentSavedEvent;
import co.s12e.one.v2.data.CommentRecord;
import co.s12e.one.v2.data.ContentRecord;
import co.s12e.one.v2.util.RealmExecutor;
import co.s12e.one.v2.util.RealmExecutor.RealmCallable;

import async.AsyncResult;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenCommentStore {
  private static final String TAG = "v2.model.OpenCommentStore";

  /**
   * Saves the comment stamped with the current time and marked as read, then converts the saved
   * record back. The event is posted only after the commit succeeds.
   */
  public static AsyncResult<Comment> add(final Comment comment, final boolean fireEvent) {
    return RealmExecutor.execute(new RealmCallable<Comment>() {
      @Override
      public Comment call(Realm realm) throws Exception {
        CommentRecord commentRecord = new CommentRecord();
        commentRecord.setId(comment.id);
        commentRecord.setText(comment.text);
        commentRecord.setAuthorId(comment.authorId);
        commentRecord.setContentId(comment.contentId);
        commentRecord.setCreate(System.currentTimeMillis());
        commentRecord.setUnRead(false);
        realm.beginTransaction();
        try {
          realm.copyToRealmOrUpdate(commentRecord);
          realm.commitTransaction();
        } catch (Exception e) {
          realm.cancelTransaction();
          throw e;
        }

        if (fireEvent) EventBus.getDefault().post(new CommentSavedEvent(comment.contentId, comment.id));

        return CommentCounter.toComment(commentRecord);
      }
    });
  }

  /**
   * Comments whose id begins with "optimistic" are returned only when optimisticComments is true,
   * and only the other comments when it is false. The conditions are not reassigned because
   * RealmQuery methods change the query itself.
   */
  public static AsyncResult<List<Comment>> getOpenCommentsForContent(final String contentId, final boolean optimisticComments) {
    return RealmExecutor.execute(new RealmCallable<List<Comment>>() {
      @Override
      public List<Comment> call(Realm realm) throws Exception {
        RealmQuery<CommentRecord> query = realm.where(CommentRecord.class).equalTo("feed", contentId);
        if (optimisticComments) {
          query.beginsWith("id", "optimistic");
        } else {
          query.not().beginsWith("id", "optimistic");
        }
        query.findAllSorted("create", Sort.ASCENDING);
        return CommentCounter.toCommentList(query.findAllSorted("create", Sort.ASCENDING));
      }
    });
  }

  /**
   * True when the content has at least one comment with unRead set.
   */
  public static AsyncResult<Boolean> isCommentsUnRead(final String contentId) {
    return RealmExecutor.execute(new RealmCallable<Boolean>() {
      @Override
      public Boolean call(Realm realm) throws Exception {
        List<CommentRecord> un_read_list = realm.where(CommentRecord.class)
          .equalTo("feed", contentId)
          .equalTo("unRead", true)
          .findAll();
        return un_read_list != null && un_read_list.size() > 0;
      }
    });
  }

  /**
   * The record is read first to get its content id for the event; an unknown comment id does
   * nothing.
   */
  public static AsyncResult<Void> remove(final String commentId, final boolean fireEvent) {
    return RealmExecutor.execute(new RealmCallable<Void>() {
      @Override
      public Void call(Realm realm) throws Exception {
        CommentRecord commentRecord = realm.where(CommentRecord.class).equalTo("id", commentId).findFirst();
        if (commentRecord != null) {
          String contentId = commentRecord.getContentId();
          realm.beginTransaction();
          try {
            realm.where(CommentRecord.class).equalTo("id", commentId).findAll().deleteAllFromRealm();
            realm.commitTransaction();

            if (fireEvent) EventBus.getDefault().post(new CommentDeletedEvent(contentId, commentId));
          } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
          }
        }
        return null;
      }
    });
  }

  /**
   * Deletes every comment of the content, but only when a ContentRecord with that id exists.
   */
  public static AsyncResult<Void> removeAll(final String contentId) {
    return RealmExecutor.execute(new RealmCallable<Void>() {
      @Override
      public Void call(Realm realm) throws Exception {
        ContentRecord contentRecord = realm.where(ContentRecord.class).equalTo("id", contentId).findFirst();
        if (contentRecord != null) {
          realm.beginTransaction();
          try {
            realm.where(CommentRecord.class).equalTo("feed", contentId).findAll().deleteAllFromRealm();
            realm.commitTransaction();
          } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
          }
        }
        return null;
      }
    });
  }

  /**
   * Clears unRead on the content's unread comments and returns them. Returns null, not an empty
   * list, when none were unread.
   */
  public static AsyncResult<List<Comment>> setCommentStatusToRead(final String contentId) {
    return RealmExecutor.execute(new RealmCallable<List<Comment>>() {
      @Override
      public List<Comment> call(Realm realm) throws Exception {
        RealmQuery<CommentRecord> query_unread = realm.where(CommentRecord.class);
        // The matches are copied into an ArrayList so the list stays fixed while its records are
        // changed.
        List<CommentRecord> un_read_list = new ArrayList<CommentRecord>(query_unread.equalTo("feed", contentId).equalTo("unRead", true).findAll());
        List<CommentRecord> commentsSaved = null;
        if (un_read_list.size() > 0) {
          realm.beginTransaction();
          try {
            for (int i = 0; i < un_read_list.size(); i++) {
              un_read_list.get(i).setUnRead(false);
            }
            commentsSaved = realm.copyToRealmOrUpdate(un_read_list);
            realm.commitTransaction();
          } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
          }
          return CommentCounter.toCommentList(commentsSaved);
        }
        return null;
      }
    });
  }

  /**
   * Adds comments from the entries array of json that are not yet stored for this content,
   * together with each new comment's user record. Entries whose id is already stored are skipped,
   * not updated. For example, with a and b stored and entries a and c, only c is saved, returned
   * and named in the event.
   */
  public static AsyncResult<List<Comment>> addAllOrUpdate(final JSONObject json, final String contentId, final boolean fireEvent) {
    return RealmExecutor.execute(new RealmCallable<List<Comment>>() {
      @Override
      public List<Comment> call(Realm realm) throws Exception {
        // cache existing comments
        RealmResults<CommentRecord> existingCommentRecords = realm.where(CommentRecord.class).equalTo("feed", contentId).findAllSorted("create", Sort.ASCENDING);
        HashMap<String, CommentRecord> existingCommentRecordsCache = new HashMap<String, CommentRecord>();
        for (CommentRecord existingCommentRecord : existingCommentRecords) {
          existingCommentRecordsCache.put(existingCommentRecord.getId(), existingCommentRecord);
        }

        List<CommentRecord> commentRecords = new ArrayList<CommentRecord>();
        List userRecords = new ArrayList();
        // A missing entries key or entry field makes the org.json getter throw, which ends the
        // call before any write.
        JSONArray entries = json.getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
          JSONObject entry = entries.getJSONObject(i);
          String id = entry.getString("id");

          // add comment if not exists
          if (!existingCommentRecordsCache.containsKey(id)) {
            CommentRecord commentRecord = new CommentRecord();
            commentRecord.setId(id);
            commentRecord.setText(entry.getString("data"));
            commentRecord.setAuthorId(entry.getString("author"));
            commentRecord.setContentId(entry.getString("feed"));
            commentRecord.setCreate(entry.getLong("create"));
            // A new comment is unread unless the current user wrote it.
            commentRecord.setUnRead(!UserSession.getInstance().isCurrentUser(commentRecord.getAuthorId()));
            commentRecords.add(commentRecord);
            Object userRecord = ChildRecordSaver.toRecord(UserStore.fromJson(entry.getJSONObject("user")));
            userRecords.add(userRecord);
          }
        }

        // what comments we added?
        if (commentRecords.size() > 0 || userRecords.size() > 0) {
          realm.beginTransaction();
          try {
            // save in db
            if (commentRecords.size() > 0) {
              // copyToRealmOrUpdate returns the saved copies, which are then used for the event
              // ids and the returned list.
              commentRecords = realm.copyToRealmOrUpdate(commentRecords);
            }
            if (userRecords.size() > 0) {
              realm.copyToRealmOrUpdate(userRecords);
            }
            realm.commitTransaction();
          } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
          }
        }

        // optionally fire event
        if (fireEvent) {
          List<String> commentIds = new ArrayList<String>();
          for (CommentRecord commentRecord : commentRecords) {
            commentIds.add(commentRecord.getId());
          }
          EventBus.getDefault().post(new CommentSavedEvent(contentId, commentIds));
        }

        // return the added comments
        return CommentCounter.toCommentList(commentRecords);
      }
    });
  }
}
