package co.s12e.one.v2.events;

/**
 * Posted when an open comment was deleted.
 */
public class CommentDeletedEvent {
    public final String contentId;
    public final String commentId;

    public CommentDeletedEvent(String contentId, String commentId) {
        this.contentId = contentId;
        this.commentId = commentId;
    }
}
