package co.s12e.one.events;

/**
 * Contents in the local store have changed (ids, when known).
 */
public class ContentUpdateEvent {
    public final String[] contentIds;

    public ContentUpdateEvent(String... contentIds) {
        this.contentIds = contentIds;
    }
}
