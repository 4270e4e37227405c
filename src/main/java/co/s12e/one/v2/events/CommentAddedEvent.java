package co.s12e.one.v2.events;

/**
 * Posted when a private comment was stored.
 */
public class CommentAddedEvent {
    public final String contentId;
    public final String commentId;

    public CommentAddedEvent(String contentId, String commentId) {
        this.contentId = contentId;
        this.commentId = commentId;
    }
}
