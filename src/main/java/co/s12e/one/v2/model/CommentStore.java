/*
 * Reads and writes comments in a Realm database, converting between the immutable Comment and its
 * stored CommentEntity form. Every operation except fromJson hands its work to
 * RealmExecutor.execute as a RealmCallable that receives a Realm, and returns the AsyncResult it
 * gets back. Each write follows the same pattern: open a transaction, call copyToRealmOrUpdate or
 * delete, and commit, or cancel and rethrow on any exception. Counting and converting entities
 * back into Comment objects are delegated to CommentCounter. Some operations post events on the
 * default EventBus, but only after a successful commit.
 */
package co.s12e.one.v2.model;

import de.greenrobot.event.EventBus;
import co.s12e.one.util.JsonIntReader;
import co.s12e.one.v2.dao.CommentCounter;
import co.s12e.one.v2.events.CommentAddedEvent;
import co.s12e.one.v2.events.CommentDeleteEvent;
import co.s12e.one.v2.data.CommentEntity;
import co.s12e.one.v2.util.RealmExecutor;

import async.AsyncResult;

import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentStore {

    /**
     * Values for the by argument. getCommentsBy acts only on ID, CONTENT_ID and OPTIMISTICS; any
     * other value, including AUTHOR_ID and NOT_AUTHOR_ID, adds no filter there, so every stored
     * comment is returned.
     */
    public static final int COMMENT_FILTER_ID = 0x00,
            COMMENT_FILTER_CONTENT_ID = 0x01,
            COMMENT_FILTER_AUTHOR_ID = 0x02,
            COMMENT_FILTER_NOT_AUTHOR_ID = 0x03,
            COMMENT_FILTER_OPTIMISTICS = 0x04;

    public static final String MOCHA_COMMENT_ID_PREFIX = "mocha";
    /**
     * Comment ids that begin with this prefix are the ones the COMMENT_FILTER_OPTIMISTICS filter
     * selects. Passing the prefix to removeByPrefix deletes all of them at once.
     */
    public static final String OPTIMISTIC_COMMENT_ID_PREFIX = "optimistic";

    private static final String TAG = "v2.model.CommentStore";


    /**
     * Delegates the count to CommentCounter.countComments, passing query and by through unchanged
     * with a fixed false as the last argument. The count is delivered through the returned
     * AsyncResult.
     */
    public static AsyncResult<Long> getNumOfCommentsBy(final String query, final int by) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<Long>() {
            @Override public Long call(Realm realm) throws Exception {
                return CommentCounter.countComments(realm, query, by, false);
            }
        });
    }


    public static AsyncResult<List<Comment>> getCommentsBy(final String query, final int by) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<List<Comment>>() {
            @Override public List<Comment> call(Realm realm) throws Exception {

                // The query starts from every CommentEntity row. Because by holds a single value,
                // the checks below are mutually exclusive and at most one filter is added.
                RealmQuery<CommentEntity> entityRealmQuery = realm.where(CommentEntity.class);

                if (by == COMMENT_FILTER_ID)
                    entityRealmQuery = entityRealmQuery.equalTo("id", query);

                if (by == COMMENT_FILTER_CONTENT_ID)
                    entityRealmQuery = entityRealmQuery.equalTo("contentId", query);

                if (by == COMMENT_FILTER_OPTIMISTICS)
                    entityRealmQuery = entityRealmQuery.beginsWith("id", OPTIMISTIC_COMMENT_ID_PREFIX);

                // Results are sorted oldest first by createAt. Example: by =
                // COMMENT_FILTER_CONTENT_ID with query "p1" returns all comments on content p1 in
                // the order they were created.
                return CommentCounter.toComments(entityRealmQuery.findAllSorted("createAt", Sort.ASCENDING));
            }
        });
    }


    /**
     * Maps JSON keys to fields: id to id, author to authorId, receiver to receiverId, feed to
     * contentId, data to text and create to createAt. With org.json, a missing string key gives an
     * empty string rather than null, and a missing create gives 0.
     */
    public static Comment fromJson(JSONObject c) {
        String commentId = c.optString("id");
        String authorId = c.optString("author");
        String friendId = c.optString("receiver");
        String contentId = c.optString("feed");
        String text = c.optString("data");
        long createdAt = c.optLong("create");

        // The fallback 2 equals STATE_UNREAD, so a comment that falls back to it is unread. Any
        // value other than 1 or 2 makes fromInt throw an Error.
        int commentState = JsonIntReader.optInt(c, "state", 2);
        Comment.State state = Comment.State.fromInt(commentState);

        // Comments parsed from JSON always have openComment set to false.
        return new Comment(commentId, authorId, friendId, contentId, state, createdAt, text, false);
    }


    /**
     * Deletes every comment whose id starts with prefix in one transaction. The CommentDeleteEvent
     * it posts carries no id, so listeners cannot tell from the event which comments were removed.
     */
    public static AsyncResult<Void> removeByPrefix(final String prefix, final boolean newEvent) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<Void>() {
            @Override
            public Void call(Realm realm) throws Exception {
                // Any exception between realm.beginTransaction() and realm.commitTransaction() reaches realm.cancelTransaction() and is rethrown,
                // so the event below is posted only when the whole block succeeds.
                realm.beginTransaction();
                try {
                    realm.where(CommentEntity.class).beginsWith("id", prefix).findAll().deleteAllFromRealm();
                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }
                if (newEvent)
                    EventBus.getDefault().post(new CommentDeleteEvent());
                return null;
            }
        });
    }

    /**
     * Deletes by exact id. If no row matches, the transaction still commits with nothing deleted,
     * and the event is still posted when newEvent is true.
     */
    public static AsyncResult<Void> remove(final String commentId, final boolean newEvent) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<Void>() {
            @Override
            public Void call(Realm realm) throws Exception {
                realm.beginTransaction();
                try {
                    realm.where(CommentEntity.class).equalTo("id", commentId).findAll().deleteAllFromRealm();
                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }
                if (newEvent)
                    EventBus.getDefault().post(new CommentDeleteEvent(commentId));
                return null;
            }
        });
    }


    /**
     * Stores the comment through copyToRealmOrUpdate, so a comment whose id is already stored
     * overwrites that row instead of adding a second one.
     */
    public static AsyncResult<Comment> add(final Comment comment, final boolean fireEvent) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<Comment>() {
            @Override
            public Comment call(Realm realm) throws Exception {

                // comment.state must be non-null. Otherwise intValue throws NullPointerException
                // here, before any transaction is opened.
                CommentEntity commentEntity = new CommentEntity();

                commentEntity.setId(comment.id);
                commentEntity.setState(comment.state.intValue());
                commentEntity.setCreateAt(comment.createAt);
                commentEntity.setAuthorId(comment.authorId);
                commentEntity.setReceiverId(comment.receiverId);
                commentEntity.setContentId(comment.contentId);
                commentEntity.setText(comment.text);

                // The entity is filled before realm.beginTransaction(), so only the realm.copyToRealmOrUpdate call and realm.commitTransaction()
                // sit inside the try. On failure no CommentAddedEvent is posted.
                realm.beginTransaction();

                CommentEntity localCommentEntity;

                try {
                    localCommentEntity = realm.copyToRealmOrUpdate(commentEntity);
                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }

                if (fireEvent)
                    EventBus.getDefault().post(new CommentAddedEvent(comment.contentId, comment.id));

                // The returned Comment is built from the entity returned by realm.copyToRealmOrUpdate, not from the
                // comment argument.
                return CommentCounter.toComment(localCommentEntity);
            }
        });
    }

    /**
     * Writes the whole list in one transaction, so a failure on any one entry rolls back every
     * entry.
     */
    public static AsyncResult<List<Comment>> add(final List<Comment> comments) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<List<Comment>>() {
            @Override
            public List<Comment> call(Realm realm) throws Exception {

                ArrayList<CommentEntity> commentEntities = new ArrayList<>();

                // An empty list skips realm.beginTransaction() entirely and returns null, not an empty list. This
                // overload never posts an event.
                if (comments.size() > 0) {
                    realm.beginTransaction();
                    List<CommentEntity> localCommentEntities;
                    try {
                        // Unlike the single-comment add, the entities are built inside the try, so
                        // an exception here, such as a null state, still reaches
                        // cancelTransaction.
                        for (int i = 0; i < comments.size(); i++) {
                            Comment comment = comments.get(i);
                            CommentEntity commentEntity = new CommentEntity();
                            commentEntity.setId(comment.id);
                            commentEntity.setState(comment.state.intValue());
                            commentEntity.setCreateAt(comment.createAt);
                            commentEntity.setAuthorId(comment.authorId);
                            commentEntity.setReceiverId(comment.receiverId);
                            commentEntity.setContentId(comment.contentId);
                            commentEntity.setText(comment.text);
                            commentEntities.add(commentEntity);
                        }
                        localCommentEntities = realm.copyToRealmOrUpdate(commentEntities);
                        realm.commitTransaction();
                    } catch (Exception e) {
                        realm.cancelTransaction();
                        throw e;
                    }
                    // The result is built from the entities that copyToRealmOrUpdate returned, in
                    // one list.
                    return CommentCounter.toComments(localCommentEntities);
                }
                return null;
            }
        });
    }


    /**
     * Parses the JSON and saves it as a comment without posting any event. The flag pickOldState
     * decides whether a state already stored for the same id is kept.
     */
    public static AsyncResult<Comment> add(final JSONObject json, final boolean pickOldState) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<Comment>() {
            @Override
            public Comment call(Realm realm) throws Exception {


                // Parsing runs inside the callable before any transaction is opened, so a parsing
                // failure, such as an unknown state, leaves the database unchanged.
                Comment comment = CommentStore.fromJson(json);
                int commentState = comment.state.intValue();
                // When pickOldState is set and an entity with the same id already exists, its
                // stored state wins over the state in the JSON. Otherwise the JSON state is used.
                // The lookup happens before realm.beginTransaction().
                if (pickOldState) {
                    // Example: a stored row has state 1 (NORMAL) and the JSON says 2. With
                    // pickOldState true the saved state stays 1; with it false the saved state
                    // becomes 2 (UNREAD).
                    CommentEntity localCommentEntity = realm.where(CommentEntity.class).equalTo("id", comment.id).findFirst();
                    if (localCommentEntity != null)
                        commentState = localCommentEntity.getState();
                }

                CommentEntity commentEntity = new CommentEntity();
                commentEntity.setId(comment.id);
                commentEntity.setState(commentState);
                commentEntity.setCreateAt(comment.createAt);
                commentEntity.setAuthorId(comment.authorId);
                commentEntity.setReceiverId(comment.receiverId);
                commentEntity.setContentId(comment.contentId);
                commentEntity.setText(comment.text);

                realm.beginTransaction();

                CommentEntity localCommentEntity;

                try {
                    localCommentEntity = realm.copyToRealmOrUpdate(commentEntity);
                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }

                return CommentCounter.toComment(localCommentEntity);
            }
        });
    }

    /**
     * Marks as read (NORMAL) every UNREAD comment on contentId whose authorId equals userId. The
     * filter is on authorId, not on receiverId.
     */
    public static AsyncResult<List<Comment>> setCommentStatusToRead(final String contentId, final String userId) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<List<Comment>>() {
            @Override
            public List<Comment> call(Realm realm) throws Exception {

                RealmQuery<CommentEntity> q = realm.where(CommentEntity.class);

                List<CommentEntity> commentEntities = q.equalTo("contentId", contentId).equalTo("state", Comment.State.UNREAD.intValue()).equalTo("authorId", userId).findAll();

                // Returns null when nothing matches. State changes are made only after realm.beginTransaction(),
                // inside the try, so a failure part-way reaches realm.cancelTransaction().
                if (commentEntities.size() > 0) {

                    realm.beginTransaction();

                    List<CommentEntity> localCommentEntities;

                    try {
                        for (int i = 0; i < commentEntities.size(); i++) {
                            CommentEntity commentEntity = commentEntities.get(i);
                            // These entities come from a query and are managed by Realm, so they
                            // can only be changed inside an open write transaction. That is why
                            // this loop runs after beginTransaction.
                            commentEntity.setState(Comment.State.NORMAL.intValue());
                        }
                        localCommentEntities = realm.copyToRealmOrUpdate(commentEntities);
                        realm.commitTransaction();
                    } catch (Exception e) {
                        realm.cancelTransaction();
                        throw e;
                    }

                    // Returns the updated comments, all now in the NORMAL state.
                    return CommentCounter.toComments(localCommentEntities);
                }

                return null;
            }
        });
    }


}
