package co.s12e.one.v2.features.ContentDetail.comment;

import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.logging.Logger;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.events.CommentSavedEvent;
import co.s12e.one.v2.model.Comment;
import co.s12e.one.v2.model.CommentStore;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.OpenCommentStore;
import co.s12e.one.v2.network.BackendRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Posts the user's new comments on a content (contents/<id>/comments), one call per comment (a
 * comment to several people is one comment per receiver): each request sends one and queues the
 * next. create stores them locally first, so they show at once; the server's copy then replaces
 * each, a refused one is taken out again.
 */
public class CommentRequestFactory extends BackendRequest {
    private static final String TAG = "CommentRequest";

    private final Content content;
    private final List<Comment> comments;
    private final int index;
    private final HashMap<String, String> tracking;

    private CommentRequestFactory(Content content, List<Comment> comments, int index, HashMap<String, String> tracking) {
        this.content = content;
        this.comments = comments;
        this.index = index;
        this.tracking = tracking;
    }

    /**
     * The request for the comments (commentId is the first one's), after storing them locally; null
     * when there is nothing to send. receivers and text are the comments' receivers and text.
     */
    public static CommentRequestFactory create(String commentId, List<Comment> comments, ArrayList<String> receivers,
                                               Content content, String text, HashMap<String, String> tracking) {
        if (content == null || comments == null || comments.isEmpty() || TextUtils.isEmpty(text)) {
            return null;
        }
        List<Comment> toSend = new ArrayList<>(comments);
        for (Comment comment : toSend) {
            if (comment.openComment) {
                OpenCommentStore.add(comment, true);
            } else {
                CommentStore.add(comment, true);
            }
        }
        Logger.getInstance().debug(TAG, "%s: %d comment(s) from %s to %s", content.id, toSend.size(), commentId, receivers);
        return new CommentRequestFactory(content, toSend, 0, tracking);
    }

    private Comment current() {
        return comments.get(index);
    }

    @Override
    protected String getPath() {
        return "contents/" + content.id + "/comments";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        Comment comment = current();
        JSONObject body = new JSONObject();
        body.put("id", comment.id);
        body.put("data", comment.text);
        if (!TextUtils.isEmpty(comment.receiverId)) {
            body.put("receiver", comment.receiverId);
        }
        body.put("open", comment.openComment);
        return body;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        JSONObject saved = response.getJSONObject("comment");
        if (current().openComment) {
            OpenCommentStore.add(CommentStore.fromJson(saved), false).toBlocking().first();
        } else {
            CommentStore.add(saved, true).toBlocking().first();
        }
        EventBus.getDefault().post(new CommentSavedEvent(content.id, current().id));
        next();
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        Comment comment = current();
        try {
            if (comment.openComment) {
                OpenCommentStore.remove(comment.id, false).toBlocking().first();
            } else {
                CommentStore.remove(comment.id, false).toBlocking().first();
            }
        } catch (RuntimeException e) {
            Logger.getInstance().warn(TAG, "could not drop %s: %s", comment.id, e.getMessage());
        }
        EventBus.getDefault().post(new CommentSavedEvent(content.id, comment.id));
        next();
    }

    private void next() {
        if (index + 1 < comments.size()) {
            App.getInstance().getRequestQueue().enqueue(new CommentRequestFactory(content, comments, index + 1, tracking));
        } else if (tracking != null) {
            Analytics.getInstance().track("comments.send", tracking, true);
        }
    }
}
