package co.s12e.one.v2.feed.core.item.comment;

import co.s12e.one.v2.model.ContentStore;

/**
 * Getting ready to comment on a content: the content is marked read and its comment counts are
 * brought up to date in the local store (in the background), before its comments open.
 */
public class CommentDraft {
    public String contentId;

    public void execute() {
        if (contentId == null) {
            return;
        }
        ContentStore.markContentAsRead(contentId);
        ContentStore.updateContentCommentStatus(contentId);
    }
}
