/*
 * Immutable contact that joins an in-app contact, an address-book contact, or both under one id.
 * The name and avatar accessors use the app side when it is present and otherwise read the
 * address-book side. equals and hashCode are both built from the same three fields, so they stay
 * consistent.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.util.ObjectEquality;

public class Contact {

    public final String id;

    public final AppContact appContact;

    public final AddressBookContact addressBookContact;

    public Contact(String id, AppContact appContact, AddressBookContact addressBookContact) {
        this.id = id;
        this.appContact = appContact;
        this.addressBookContact = addressBookContact;
    }


    /**
     * Builds an app-only contact from a User: the AppContact gets the user's id, the user, the
     * user's name and 0L, and addressBookContact stays null.
     */
    public Contact(User user) {
        AppContact appContact= new AppContact(user.id, user, user.name, 0L);
        this.id = user.id;
        this.appContact = appContact;
        this.addressBookContact = null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Contact that = (Contact) o;
        return ObjectEquality.equal(that.id, id) &&
                ObjectEquality.equal(that.appContact, appContact) &&
                ObjectEquality.equal(that.addressBookContact, addressBookContact);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (appContact != null ? appContact.hashCode() : 0);
        result = 31 * result + (addressBookContact != null ? addressBookContact.hashCode() : 0);
        return result;
    }

    /**
     * True when there is no app contact, so the contact exists only in the address book.
     */
    public boolean isOutAppContact() {
        return appContact == null;
    }

    /**
     * When appContact is null, addressBookContact must be non-null, or this method throws
     * NullPointerException; getAvatar has the same rule.
     */
    public String getName() {
        if (appContact != null)
            return appContact.getName();
        return addressBookContact.name;
    }

    public String getAvatar() {
        if (appContact != null)
            return appContact.user.avatar;
        return addressBookContact.avatar;
    }

}
