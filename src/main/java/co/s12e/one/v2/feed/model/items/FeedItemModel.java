package co.s12e.one.v2.feed.model.items;

import co.s12e.one.v2.model.Contact;

/**
 * One row of a feed item's recipient strip: a recipient of the content (app user or address-book
 * contact). The view type tells the row views apart.
 */
public class FeedItemModel {
    public static final int VIEW_TYPE_APP_RECIPIENT = 100;
    public static final int VIEW_TYPE_PHONE_RECIPIENT = 101;

    public final Contact contact;

    public FeedItemModel(Contact contact) {
        this.contact = contact;
    }

    public String getName() {
        return contact.getName();
    }

    public String getAvatar() {
        return contact.getAvatar();
    }

    public int getViewType() {
        return contact.isOutAppContact() ? VIEW_TYPE_PHONE_RECIPIENT : VIEW_TYPE_APP_RECIPIENT;
    }
}
