package co.s12e.one.events;

/** A poll shown out of the app has expired. */
public class PollExpiredEvent {
    public final String contentId;

    public PollExpiredEvent(String contentId) {
        this.contentId = contentId;
    }
}
