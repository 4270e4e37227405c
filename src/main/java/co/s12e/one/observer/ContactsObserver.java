package co.s12e.one.observer;

import android.database.ContentObserver;

import co.s12e.one.core.tracking.ActivityTracker;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.service.AddressBookService;

/**
 * Re-reads the address book into ContactStore, on a background thread, whenever the device's
 * contacts change.
 */
public class ContactsObserver extends ContentObserver {
    public ContactsObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        ActivityTracker.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AddressBookService.loadContacts(UserSession.getInstance().getUserId());
            }
        });
    }
}
