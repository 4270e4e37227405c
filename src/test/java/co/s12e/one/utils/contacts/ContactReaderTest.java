/*
 * Checks that ContactReader reads contacts and their phone numbers through a ContentResolver and
 * turns each number into full international form with a country code and an accuracy. Robolectric
 * has no contacts provider, so a small in-memory provider is registered under the contacts
 * authority and filled with rows through the resolver. The scan is run before the provider exists
 * (no contacts), with an owner id that is no phone number (region from the default, US here), and
 * with a UK owner number that sets the region of numbers written without a country code.
 */
package co.s12e.one.utils.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactReaderTest {
    /** Robolectric has no contacts provider: this one keeps inserted rows per path. */
    public static class TestContactsProvider extends ContentProvider {
        /**
         * Rows by URI path, so contacts and phones are kept apart the way the two content URIs
         * address them.
         */
        private final Map<String, List<ContentValues>> rows = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Keeps every row as given; nothing is checked or given an id, and the same URI is
            // returned.
            rows.computeIfAbsent(uri.getPath(), k -> new ArrayList<>()).add(values);
            return uri;
        }

        /**
         * Selection, arguments and sort order are ignored, so every row stored at the path is
         * returned, in insertion order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues values : rows.getOrDefault(uri.getPath(), new ArrayList<>())) {
                Object[] row = new Object[projection.length];
                // Columns a row lacks come back as null, e.g. Bob's photo and starred fields.
                for (int i = 0; i < row.length; i++) row[i] = values.get(projection[i]);
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Type, delete and update are not needed by the reader here, so they do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void insert(ContentResolver resolver, Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        // Arguments come as key then value; every value is stored as its String form, so 7 becomes
        // "7" and the reader must parse numbers back.
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        resolver.insert(uri, values);
    }

    @Test
    public void readsContactsWithTheirNumbersInTheOwnersRegion() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContactsResolver contacts = new ContactsResolver(resolver);
        // With no provider under the contacts authority yet, the scan gives null contacts rather
        // than an empty list.
        assertNull(new ContactReader().scan(contacts, "u1").contacts);

        // Registering under "com.android.contacts" makes Contacts.CONTENT_URI and
        // Phone.CONTENT_URI resolve to this provider.
        Robolectric.buildContentProvider(TestContactsProvider.class).create("com.android.contacts");
        insert(resolver, Contacts.CONTENT_URI, Contacts._ID, 7, Contacts.DISPLAY_NAME, "Ann",
                Contacts.PHOTO_URI, "content://photo/7", Contacts.STARRED, 1,
                Contacts.LAST_TIME_CONTACTED, 500, Contacts.TIMES_CONTACTED, 3);
        insert(resolver, Contacts.CONTENT_URI, Contacts._ID, 8, Contacts.DISPLAY_NAME, "Bob");
        insert(resolver, Phone.CONTENT_URI, Phone._ID, 70, Phone.CONTACT_ID, 7,
                Phone.NUMBER, "+44 20 7946 0958", Phone.TIMES_USED, 2);
        insert(resolver, Phone.CONTENT_URI, Phone._ID, 71, Phone.CONTACT_ID, 7, Phone.NUMBER, "(202) 555-0143");
        // "#*" holds no digits, so it is left out: 3 phone rows are inserted but the metadata
        // counts 2.
        insert(resolver, Phone.CONTENT_URI, Phone._ID, 72, Phone.CONTACT_ID, 7, Phone.NUMBER, "#*");

        ContactQuery.ContactScanResult result = new ContactReader().scan(contacts, "u1");
        // "u1" is no phone number, so the region comes from the default locale, US here; 2
        // contacts and 2 usable numbers.
        assertEquals("{\"region\":\"US\",\"contacts\":2,\"phones\":2}", result.metadata);
        RawContact ann = result.contacts.get(0);
        assertEquals("Ann content://photo/7 true 500 3", ann.displayName + " " + ann.photoUri + " "
                + ann.starred + " " + ann.lastContactAt + " " + ann.contactTimes);
        // A number with +44 gives GB with accuracy 2, and TIMES_USED 2 becomes contactTimes.
        assertEquals("+442079460958 GB 2 2", phone(ann.phones.get(0)));
        // A number without a country code takes the region, US, with accuracy 1; no TIMES_USED
        // gives 0.
        assertEquals("+12025550143 US 1 0", phone(ann.phones.get(1)));
        // A contact with no phone rows is kept with an empty phone list.
        assertTrue(result.contacts.get(1).phones.isEmpty());

        // an owner number with a country code sets the region of the numbers without one
        result = new ContactReader().scan(contacts, "+447700900123");
        // The same "(202) 555-0143" read in GB becomes +442025550143.
        assertEquals("+442025550143 GB 1 0", phone(result.contacts.get(0).phones.get(1)));
    }

    /**
     * Joins the four phone fields so one assertion checks them all.
     */
    private static String phone(RawContact.RawPhone p) {
        return p.fullNumber + " " + p.countryCode + " " + p.countryCodeAccuracy + " " + p.contactTimes;
    }
}
