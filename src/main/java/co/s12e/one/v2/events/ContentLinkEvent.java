package co.s12e.one.v2.events;

import co.s12e.one.v2.model.Content;

/**
 * A link content was tapped: the main page opens its address.
 */
public class ContentLinkEvent {
    public final Content content;

    public ContentLinkEvent(Content content) {
        this.content = content;
    }
}
