package co.s12e.one.v2.features.ContentDetail.comment;

import co.s12e.one.App;
import co.s12e.one.v2.model.Comment;

import java.util.UUID;

/**
 * Makes the user's new comments: a fresh id, and the comment as stored before the server has it.
 */
public class CommentFactory {

    public static String newCommentId() {
        return UUID.randomUUID().toString();
    }

    /** A comment by the signed-in user on contentId, to receiverId (null or "" for open ones). */
    public static Comment createComment(String id, String contentId, String receiverId, String text, boolean openComment) {
        return new Comment(id, App.getInstance().getUserId(), receiverId == null ? "" : receiverId, contentId,
                Comment.State.NORMAL, System.currentTimeMillis(), text, openComment);
    }
}
