package co.s12e.one.events;

/** A poll shown out of the app was deleted. */
public class PollDeletedEvent {
    public final String contentId;

    public PollDeletedEvent(String contentId) {
        this.contentId = contentId;
    }
}
