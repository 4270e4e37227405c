package co.s12e.one.v2.features.ContentDetail;

import co.s12e.one.v2.model.Contact;

/**
 * Callbacks of the comment screen's pickers.
 */
public class HideFabCallback {

    /** A contact was picked from the @mention suggestions. */
    public interface ContactSelectListener {
        void onContactSelected(Contact contact);
    }
}
