package co.s12e.one.utils.contacts;

import android.provider.ContactsContract;

import java.util.List;

/**
 * What the contact reader asks ContactsContract for, and what a scan gives.
 */
public class ContactQuery {
    /** The country code could not be found. */
    public static final int ACCURACY_NONE = 0;
    /** The number has no country code; the default region's is assumed. */
    public static final int ACCURACY_REGION = 1;
    /** The number carries its own country code. */
    public static final int ACCURACY_NUMBER = 2;

    static final String[] CONTACT_COLUMNS = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_URI,
            ContactsContract.Contacts.STARRED,
            ContactsContract.Contacts.LAST_TIME_CONTACTED,
            ContactsContract.Contacts.TIMES_CONTACTED,
    };

    static final String[] PHONE_COLUMNS = {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.LAST_TIME_USED,
            ContactsContract.CommonDataKinds.Phone.TIMES_USED,
    };

    public static class ContactScanResult {
        /** JSON text: the region used for numbers without a country code and the counts read. */
        public final String metadata;
        /** null when the address book could not be read. */
        public final List<RawContact> contacts;

        public ContactScanResult(String metadata, List<RawContact> contacts) {
            this.metadata = metadata;
            this.contacts = contacts;
        }
    }
}
