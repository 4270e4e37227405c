/*
 * Realm-backed record of one chat partner, which is either an app contact or an address-book
 * contact. Either link may be null, and hasContact reports whether one of them is set.
 */
package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored chat thread partner (ChatContext): an app contact or an address-book contact.
 */
public class RealmChatContext extends RealmObject {

    @PrimaryKey
    private String id;

    private ContentFileRecord appContact;

    private ContentLinkRecord addressBookContact;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ContentFileRecord getAppContact() {
        return appContact;
    }

    public void setAppContact(ContentFileRecord appContact) {
        this.appContact = appContact;
    }

    public ContentLinkRecord getAddressBookContact() {
        return addressBookContact;
    }

    public void setAddressBookContact(ContentLinkRecord addressBookContact) {
        this.addressBookContact = addressBookContact;
    }

    public boolean hasContact() {
        // Returns true if either link is set. Both links set also counts, since nothing here makes
        // the two exclusive.
        return appContact != null || addressBookContact != null;
    }
}
