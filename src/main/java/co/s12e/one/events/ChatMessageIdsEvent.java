package co.s12e.one.events;

import java.util.List;

/**
 * Posted when chat messages were added or removed; carries their ids.
 */
public class ChatMessageIdsEvent {
    public final List<String> ids;

    public ChatMessageIdsEvent(List<String> ids) {
        this.ids = ids;
    }
}
