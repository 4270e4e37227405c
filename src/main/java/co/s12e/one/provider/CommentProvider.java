package co.s12e.one.provider;

import android.view.View;
import android.widget.Toast;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.model.MutableContent;
import co.s12e.one.v2.model.OpenCommentStore;
import co.s12e.one.v2.network.BackendRequest;

import org.json.JSONObject;

/**
 * What the user does to a content from its row or comment screen: delete it (for everyone, or
 * for one recipient), mark it favourite, leave its open discussion. Server calls go through the
 * request queue; a content that never reached the server is deleted locally only.
 */
public class CommentProvider {
    private static final CommentProvider INSTANCE = new CommentProvider();

    public static CommentProvider getInstance() {
        return INSTANCE;
    }

    /** Deletes the user's content for everyone (contents/<id>/delete), then locally. */
    public static void deleteContent(View view, Content content) {
        if (content.state == Content.State.SEND_FAILED || content.state == Content.State.SENDING) {
            ContentStore.remove(content.id);
            return;
        }
        App.getInstance().getRequestQueue().enqueue(new DeleteContentRequest(view, content.id, null));
    }

    /** Takes the user's content away from one recipient (contents/<id>/delete with user_id). */
    public static void deleteContentForUser(View view, Content content, String userId) {
        App.getInstance().getRequestQueue().enqueue(new DeleteContentRequest(view, content.id, userId));
    }

    /** Marks the content favourite (or not) in the local store; the row follows the store. */
    public static void setFavored(Content content, boolean favored) {
        content.favored = favored;
        MutableContent mutable = content.toMutable();
        mutable.favored = favored;
        ContentStore.updateContent(mutable, false);
    }

    /** Drops the local open-discussion comments of a content the user leaves. */
    public static void leaveGroup(String discussionId) {
        OpenCommentStore.removeAll(discussionId);
    }

    static class DeleteContentRequest extends BackendRequest {
        private final View view;
        private final String contentId;
        private final String userId;

        DeleteContentRequest(View view, String contentId, String userId) {
            this.view = view;
            this.contentId = contentId;
            this.userId = userId;
        }

        @Override
        protected String getPath() {
            return "contents/" + contentId + "/delete";
        }

        @Override
        protected JSONObject getBody() throws Exception {
            JSONObject body = new JSONObject();
            if (userId != null) {
                body.put("user_id", userId);
            }
            return body;
        }

        @Override
        protected void onSuccess(JSONObject response) throws Exception {
            if (userId == null) {
                ContentStore.remove(contentId).toBlocking().first();
            }
        }

        @Override
        protected void onFailure(int code, String message) {
            super.onFailure(code, message);
            if (view != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(view.getContext(), R.string.t_send_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
}
