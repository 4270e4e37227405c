package co.s12e.one.v2.feed.ui.items.events;

import co.s12e.one.v2.feed.ui.items.FeedItem;

import de.greenrobot.event.EventBus;

/**
 * A content changed (state, votes, comment counts); item and position say which row, when known.
 */
public class ContentEditEvent {
    public int position = -1;
    public FeedItem item;
    public String contentId;

    public ContentEditEvent() {
    }

    public ContentEditEvent(String contentId) {
        this.contentId = contentId;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }
}
