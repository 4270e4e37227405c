package co.s12e.one.v2.feed.ui.items.events;

import de.greenrobot.event.EventBus;

/**
 * The user voted on a poll; contentId is the poll.
 */
public class ContentVoteEvent {
    public String contentId;
    public int answer;

    public ContentVoteEvent(String contentId, int answer) {
        this.contentId = contentId;
        this.answer = answer;
    }

    public void post() {
        EventBus.getDefault().post(this);
    }
}
