package co.s12e.one.v2.feed.ui.items.events;

import de.greenrobot.event.EventBus;

/**
 * A content was added to the local store (sent by the user or received); lists and detail screens
 * reload.
 */
public class ContentAddEvent {
    public String contentId;

    public ContentAddEvent() {
    }

    public ContentAddEvent(String contentId) {
        this.contentId = contentId;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }
}
