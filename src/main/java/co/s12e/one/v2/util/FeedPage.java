package co.s12e.one.v2.util;

import co.s12e.one.data.ContentRepository;
import co.s12e.one.v2.features.ContentCreation.SendContentJob;
import co.s12e.one.v2.helpers.origin.SendOrigin;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.model.ContentStore;

/**
 * The send state of the contents shown in the feed and chat pages: where a send was asked from,
 * marking a send failed, and asking for a failed content to be sent again.
 */
public final class FeedPage {
    private FeedPage() {
    }

    /** The page a content is shown on. */
    public enum Source {
        CONTENT(SendOrigin.MAIN),
        CHAT(SendOrigin.CHAT_THREAD);

        private final SendOrigin origin;

        Source(SendOrigin origin) {
            this.origin = origin;
        }

        public SendOrigin toOrigin() {
            return origin;
        }
    }

    public static final class SendStatus {
        private SendStatus() {
        }

        /** Marks the content's send failed in the local store (it then shows retry and delete). */
        public static void markFailed(Content content) {
            ContentStore.contentCreateFailed(content.id).toBlocking().first();
        }
    }

    /**
     * Sends a content that failed to send again, from the draft it was made from. Posted on the
     * bus (or queued), it is run by the request queue like any backend request.
     */
    public static class ResendRequest extends SendContentJob {
        public ResendRequest(String contentId, Source source) {
            super(draftOf(contentId), source.toOrigin());
        }

        private static ContentDraft draftOf(String contentId) {
            Content content = ContentRepository.getInstance().getContent(contentId);
            ContentDraft draft = content == null ? null : content.getContentDraft();
            draft = draft == null ? new ContentDraft() : new ContentDraft(draft);
            draft.contentId = contentId;
            return draft;
        }
    }
}
