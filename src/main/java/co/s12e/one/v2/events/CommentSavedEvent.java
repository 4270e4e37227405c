/*
 * Carries a content's id and the ids of its stored comments; the single-id constructor wraps that
 * id in an immutable one-element list.
 */
package co.s12e.one.v2.events;

import java.util.Collections;
import java.util.List;

/**
 * Posted when open comments of a content were stored.
 */
public class CommentSavedEvent {
    public final String contentId;
    public final List<String> commentIds;

    public CommentSavedEvent(String contentId, String commentId) {
        this(contentId, Collections.singletonList(commentId));
    }

    public CommentSavedEvent(String contentId, List<String> commentIds) {
        this.contentId = contentId;
        // The list is kept as given, not copied.
        this.commentIds = commentIds;
    }
}
