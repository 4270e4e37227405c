/*
 * Immutable record of a content item that failed to send, holding its id, author id and type,
 * built either from a stored ContentRecord, whose int type is decoded, or directly.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.data.ContentRecord;

public class ContentSendFailureInfo {
    public final String contentId;
    public final String authorId;
    public final Content.Type type;

    public ContentSendFailureInfo(ContentRecord contentRecord) {
        contentId = contentRecord.getId();
        authorId = contentRecord.getAuthor().getId();
        type = Content.Type.fromInt(contentRecord.getType());
    }

    public ContentSendFailureInfo(String contentId, String authorId, Content.Type type) {
        this.contentId = contentId;
        this.authorId = authorId;
        this.type = type;
    }
}
