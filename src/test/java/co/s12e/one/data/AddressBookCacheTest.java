/*
 * Checks AddressBookCache lookups against contacts that ContactStore writes into a Realm database.
 * The database is emptied before each test. Contacts stored with numeric ids 7 and 8 are looked up
 * as "outapp7" and "outapp8". The test expects an unknown id to give null, and a null id array to
 * give null rather than an empty list.
 */
package co.s12e.one.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import co.s12e.one.App;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.AddressBookPhoneNumber;
import co.s12e.one.v2.model.ContactStore;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressBookCacheTest {
    @Before
    public void clearRealm() {
        App.getInstance().init(RuntimeEnvironment.getApplication());
        // Realm.deleteAll runs inside a transaction, and the instance is closed afterwards so no
        // handle stays open into the test.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Realm.deleteAll();
        realm.commitTransaction();
        realm.close();
    }

    private static AddressBookContact contact(long id, String name, String number) {
        // Each contact gets exactly one phone number, built from the contact's own id and number,
        // so phoneNumbers.get(0) is that number.
        AddressBookPhoneNumber phone = new AddressBookPhoneNumber(id, number, number, "1", 1, 0, 0, id);
        return new AddressBookContact(id, name, "", false, 0, 0, Collections.singletonList(phone));
    }

    @Test
    public void addressBookContactsAreFoundByTheirAppIds() {
        AddressBookContact ann = contact(7, "Ann", "+15550107");
        AddressBookContact bo = contact(8, "Bo", "+15550108");
        // toBlocking().first() waits until the write has emitted, so the cache reads contacts that
        // are already stored.
        ContactStore.updateAddressBookContacts(Arrays.asList(ann, bo),
                Arrays.asList(ann.phoneNumbers.get(0), bo.phoneNumbers.get(0))).toBlocking().first();
        AddressBookCache cache = AddressBookCache.getInstance();

        assertEquals("Ann", cache.getContact("outapp7").name);
        // With a single phone number, the combination string is expected to be that number alone.
        assertEquals("+15550108", cache.getContact("outapp8").getPhoneNumberCombinationString());
        assertNull(cache.getContact("outapp9"));
        assertEquals(2, cache.getContacts(new String[]{"outapp7", "outapp8"}).size());
        assertNull(cache.getContacts(null));
    }
}
