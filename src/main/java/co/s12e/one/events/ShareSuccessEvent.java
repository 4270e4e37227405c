package co.s12e.one.events;

/**
 * A content has been shared (forwarded) successfully.
 */
public class ShareSuccessEvent {
    public final String contentId;

    public ShareSuccessEvent(String contentId) {
        this.contentId = contentId;
    }
}
