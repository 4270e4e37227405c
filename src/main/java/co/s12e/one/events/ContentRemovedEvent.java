package co.s12e.one.events;

import java.util.Collections;
import java.util.List;

/**
 * Posted when contents were removed or changed; carries their ids.
 */
public class ContentRemovedEvent {
    private final List<String> contentIds;

    public ContentRemovedEvent(String contentId) {
        this(Collections.singletonList(contentId));
    }

    public ContentRemovedEvent(List<String> contentIds) {
        this.contentIds = contentIds;
    }

    public List<String> getContentIds() {
        return contentIds;
    }
}
