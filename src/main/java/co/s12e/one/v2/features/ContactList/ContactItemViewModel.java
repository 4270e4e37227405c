/*
 * Wraps one AppContact for a data-bound row. setContact swaps the contact, and notifyChange makes
 * the layout read getName and getAvatar again.
 */
package co.s12e.one.v2.features.ContactList;

import android.databinding.BaseObservable;
import android.view.View;

import co.s12e.one.v2.model.AppContact;

/**
 * One friend row of the contact list: the name (the alias, else the user's name) and avatar; a tap
 * tells the listener.
 */
public class ContactItemViewModel extends BaseObservable {
    public interface ContactClickListener {
        void onContactClicked(AppContact contact);
    }

    private final ContactClickListener listener;
    private AppContact contact;

    public ContactItemViewModel(AppContact contact, ContactClickListener listener) {
        this.contact = contact;
        this.listener = listener;
    }

    public void setContact(AppContact contact) {
        this.contact = contact;
        notifyChange();
    }

    /**
     * Falls back in order: a non-empty alias, then the user's name, then the contact id. For
     * example, an alias of "" with a null user name shows the id.
     */
    public String getName() {
        if (contact.alias != null && contact.alias.length() > 0) {
            return contact.alias;
        }
        return contact.user != null && contact.user.name != null ? contact.user.name : contact.id;
    }

    public String getAvatar() {
        // Null when the contact has no user attached, so the bound image receives null.
        return contact.user == null ? null : contact.user.avatar;
    }

    public void onClick(View view) {
        listener.onContactClicked(contact);
    }
}
