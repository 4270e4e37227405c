package co.s12e.one.utils.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * The content resolver the contact reader queries.
 */
public class ContactsResolver {
    private final ContentResolver resolver;

    public ContactsResolver(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** All rows of uri with the given columns; null when the provider is not there or refuses. */
    public Cursor query(Uri uri, String[] projection) {
        try {
            return resolver.query(uri, projection, null, null, null);
        } catch (SecurityException e) {
            return null;
        }
    }
}
