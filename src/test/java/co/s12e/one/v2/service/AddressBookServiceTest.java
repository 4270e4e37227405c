/*
 * Runs AddressBookService against a contacts provider registered under the com.android.contacts
 * authority, with Realm emptied before each test. The first test writes three people and four
 * phone numbers, loads them, and checks that two people sharing one number become a single stored
 * contact. The second test signs in, creates and starts the service, and waits for it to post a
 * FriendsSyncRequest on the EventBus.
 */
package co.s12e.one.v2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import co.s12e.one.App;
import co.s12e.one.session.UserSession;
import co.s12e.one.utils.contacts.ContactReaderTest;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.AddressBookPhoneNumber;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.network.FriendsSyncRequest;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AddressBookServiceTest {
    private ContentResolver resolver;

    public static class SyncRequests {
        /**
         * A blocking queue lets the test thread wait, with a timeout, for a request that may be
         * posted from another thread.
         */
        final LinkedBlockingQueue<FriendsSyncRequest> posted = new LinkedBlockingQueue<>();

        /**
         * EventBus matches on the parameter type, so this subscriber gets only FriendsSyncRequest
         * events.
         */
        public void onEvent(FriendsSyncRequest request) {
            posted.add(request);
        }
    }

    @Before
    public void setUp() {
        App.getInstance().init(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Realm.deleteAll();
        realm.commitTransaction();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Registering the provider under the contacts authority sends the Contacts and Phone URI
        // inserts below, and the service's queries, to it.
        Robolectric.buildContentProvider(ContactReaderTest.TestContactsProvider.class).create("com.android.contacts");
    }

    private void insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        // pairs alternates key and value, and each value is stored as text, so 3 becomes "3". An
        // odd number of items throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        resolver.insert(uri, values);
    }

    @Test
    public void contactsSharingANumberAreMergedAndStored() {
        // Contact 3 (Ann) alone has a photo, a starred flag and a contact count; the merged
        // contact is checked for the first two.
        insert(Contacts.CONTENT_URI, Contacts._ID, 3, Contacts.DISPLAY_NAME, "Ann", Contacts.PHOTO_URI, "content://photo/3",
                Contacts.STARRED, 1, Contacts.TIMES_CONTACTED, 4);
        insert(Contacts.CONTENT_URI, Contacts._ID, 9, Contacts.DISPLAY_NAME, "Ann Work");
        insert(Contacts.CONTENT_URI, Contacts._ID, 5, Contacts.DISPLAY_NAME, "Bob");
        // Ann's number is written without a country code, and Ann Work's is written with +1. Both
        // stand for +12025550143, the key looked up below.
        insert(Phone.CONTENT_URI, Phone._ID, 30, Phone.CONTACT_ID, 3, Phone.NUMBER, "(202) 555-0143");
        insert(Phone.CONTENT_URI, Phone._ID, 90, Phone.CONTACT_ID, 9, Phone.NUMBER, "+1 202 555 0143");
        insert(Phone.CONTENT_URI, Phone._ID, 91, Phone.CONTACT_ID, 9, Phone.NUMBER, "+1 202 555 0199");
        insert(Phone.CONTENT_URI, Phone._ID, 50, Phone.CONTACT_ID, 5, Phone.NUMBER, "+1 202 555 0100");

        List<AddressBookContact> merged = AddressBookService.loadContacts("u1");

        // Three address-book entries give two contacts: Ann and Ann Work share a number and merge,
        // and Bob stays on his own.
        assertEquals(2, merged.size());
        // The order of the merged list is not relied on; the contact is picked by name.
        AddressBookContact ann = merged.get(0).name.equals("Ann") ? merged.get(0) : merged.get(1);
        assertEquals("content://photo/3", ann.avatar);
        assertTrue(ann.starred);
        // Merging is also reflected in storage: ContactStore holds the same two contacts.
        List<AddressBookContact> stored = ContactStore.getAddressBookContacts().toBlocking().first();
        assertEquals(2, stored.size());
        // The contact is found by the shared number in full form, and that number is then picked
        // from its list of phone numbers.
        AddressBookPhoneNumber shared = ContactStore.getAddressBookContactByPhoneNumber("+12025550143").toBlocking().first()
                .phoneNumbers.stream().filter(p -> p.fullNumber.equals("+12025550143")).findFirst().get();
        // one of the two entries carried its own country code: the merged number keeps that accuracy
        assertEquals(2, shared.countryCodeAccuracy);
    }

    @Test
    public void launchAsksForAFriendsSyncOnceSignedIn() throws Exception {
        SyncRequests subscriber = new SyncRequests();
        EventBus.getDefault().register(subscriber);
        try {
            // The session is started before the service exists, so the launch sees a signed-in
            // user.
            UserSession.getInstance().start("me", "token");
            Robolectric.buildService(AddressBookService.class).create();
            AddressBookService.start(RuntimeEnvironment.getApplication());
            // Runs the tasks pending on the main looper so work posted by start happens. poll then
            // waits up to five seconds, and on timeout returns null, which fails the instanceof
            // check.
            ShadowLooper.idleMainLooper();
            assertTrue(subscriber.posted.poll(5, TimeUnit.SECONDS) instanceof FriendsSyncRequest);
        } finally {
            // Unregistering in finally keeps the subscriber off the shared default bus even when
            // the assertion fails.
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
