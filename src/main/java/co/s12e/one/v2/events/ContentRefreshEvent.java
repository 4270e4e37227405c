package co.s12e.one.v2.events;

/**
 * A content's stored copy was replaced by the server's (e.g. after muting its discussion); screens
 * showing it reload.
 */
public class ContentRefreshEvent {
    public final String contentId;

    public ContentRefreshEvent(String contentId) {
        this.contentId = contentId;
    }
}
