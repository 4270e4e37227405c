/*
 * Keeps the comment ids unique and in order and sends them as an "ids" array. On success it uses
 * the server's "deleted" array when there is one, and otherwise takes every requested id as
 * deleted. Each id leaves both CommentStore and OpenCommentStore, since only ids are known here
 * and not which store holds them. Then its event is queued to the main looper.
 */
package co.s12e.one.v2.features.ContentDetail.requests;

import android.os.Handler;
import android.os.Looper;

import co.s12e.one.v2.events.CommentDeletedEvent;
import co.s12e.one.v2.model.Comment;
import co.s12e.one.v2.model.CommentStore;
import co.s12e.one.v2.model.OpenCommentStore;
import co.s12e.one.v2.network.BackendRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Deletes comments of a content (contents/<id>/comments/delete); the deleted ones leave the local
 * stores and a CommentDeletedEvent goes out for each (on the UI thread).
 */
public class DeleteCommentsRequest extends BackendRequest {
    protected final String contentId;
    /**
     * Built from comments, this list is ordered and holds no duplicates; the single-id constructor
     * holds exactly one entry.
     */
    protected final List<String> commentIds = new ArrayList<>();

    public DeleteCommentsRequest(String contentId, List<Comment> comments) {
        this.contentId = contentId;
        for (Comment comment : comments) {
            // A list of [c1, c1, c2] yields the ids [c1, c2], so the body never names an id twice.
            if (!commentIds.contains(comment.id)) {
                commentIds.add(comment.id);
            }
        }
    }

    /**
     * Used by DeleteCommentRequest for a single comment; the id is added as given, with no check
     * for null.
     */
    protected DeleteCommentsRequest(String contentId, String commentId) {
        this.contentId = contentId;
        commentIds.add(commentId);
    }

    @Override
    protected String getPath() {
        return "contents/" + contentId + "/comments/delete";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("ids", new JSONArray(commentIds));
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        // optJSONArray returns null when "deleted" is missing or is not an array, which picks the
        // fallback to the requested ids.
        JSONArray deleted = response.optJSONArray("deleted");
        List<String> ids = new ArrayList<>();
        if (deleted != null) {
            for (int i = 0; i < deleted.length(); i++) {
                ids.add(deleted.getString(i));
            }
        } else {
            ids.addAll(commentIds);
        }
        for (final String id : ids) {
            // Blocks until each store reports the removal, so the event is queued only after both
            // stores are updated.
            CommentStore.remove(id, false).toBlocking().first();
            OpenCommentStore.remove(id, false).toBlocking().first();
            // on the UI thread: the comment screen shows a toast for it
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // id is final for each pass of the loop, so each queued Runnable posts its own
                    // id even though they all run after the loop has ended.
                    EventBus.getDefault().post(new CommentDeletedEvent(contentId, id));
                }
            });
        }
    }
}
