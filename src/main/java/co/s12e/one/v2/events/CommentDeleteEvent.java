package co.s12e.one.v2.events;

/**
 * Posted when private comments were deleted: one by its id, or a group (no id).
 */
public class CommentDeleteEvent {
    public final String commentId;

    public CommentDeleteEvent() {
        this(null);
    }

    public CommentDeleteEvent(String commentId) {
        this.commentId = commentId;
    }
}
