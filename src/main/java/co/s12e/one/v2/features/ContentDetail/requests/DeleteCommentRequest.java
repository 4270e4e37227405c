package co.s12e.one.v2.features.ContentDetail.requests;

/**
 * Deletes one comment of a content (see DeleteCommentsRequest).
 */
public class DeleteCommentRequest extends DeleteCommentsRequest {

    public DeleteCommentRequest(String contentId, String commentId) {
        super(contentId, commentId);
    }
}
