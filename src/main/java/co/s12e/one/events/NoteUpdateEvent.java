package co.s12e.one.events;

import java.util.List;

/**
 * Posted when notification records were removed or changed; carries their ids.
 */
public class NoteUpdateEvent {
    private final List<Long> aggregateIds;

    public NoteUpdateEvent(List<Long> aggregateIds) {
        this.aggregateIds = aggregateIds;
    }

    public List<Long> getAggregateIds() {
        return aggregateIds;
    }
}
