/*
 * Reads the address book in two queries: first the contacts, kept by id in insertion order, then
 * the phone rows, each attached to its contact. Numbers are parsed with libphonenumber against a
 * default region taken from the owner's number. Rows with no matching contact or no usable number
 * are skipped. The result carries the contacts and a JSON summary of the region and counts.
 */
package co.s12e.one.utils.contacts;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the device's address book from ContactsContract: every contact, and each phone number
 * under its contact in E.164 form with its region.
 */
public class ContactReader {
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

    /**
     * number is the owner's phone number: when it carries a country code its region is the one
     * assumed for numbers without a country code; otherwise the device's region is. The result has
     * no contact list when the contacts can not be read.
     */
    public ContactQuery.ContactScanResult scan(ContactsResolver resolver, String number) {
        String region = regionOf(number);
        Map<Long, RawContact> contacts = new LinkedHashMap<>();
        // Counts only phones actually attached, not phone rows read.
        int phones = 0;

        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, ContactQuery.CONTACT_COLUMNS);
        if (cursor == null) {
            // Without a contacts cursor the counts are zero and the list is null; an empty address
            // book gives an empty list instead.
            return new ContactQuery.ContactScanResult(metadata(region, 0, 0), null);
        }
        try {
            while (cursor.moveToNext()) {
                RawContact contact = new RawContact();
                // Column indexes follow the order of ContactQuery.CONTACT_COLUMNS.
                contact.id = cursor.getLong(0);
                contact.displayName = cursor.getString(1);
                contact.photoUri = cursor.getString(2);
                contact.starred = cursor.getInt(3) != 0;
                contact.lastContactAt = cursor.getLong(4);
                contact.contactTimes = cursor.getLong(5);
                contacts.put(contact.id, contact);
            }
        } finally {
            cursor.close();
        }

        cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactQuery.PHONE_COLUMNS);
        // A missing phones cursor is no failure: the contacts come back without phones.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Index 1 is CONTACT_ID, and a phone whose contact was not read is dropped.
                    RawContact contact = contacts.get(cursor.getLong(1));
                    RawContact.RawPhone phone = toPhone(cursor.getString(2), region);
                    if (contact == null || phone == null) {
                        continue;
                    }
                    phone.id = cursor.getLong(0);
                    phone.lastContactAt = cursor.getLong(3);
                    phone.contactTimes = cursor.getLong(4);
                    contact.phones.add(phone);
                    phones++;
                }
            } finally {
                cursor.close();
            }
        }
        return new ContactQuery.ContactScanResult(metadata(region, contacts.size(), phones), new ArrayList<>(contacts.values()));
    }

    /** null for a number without any digit. */
    private RawContact.RawPhone toPhone(String rawNumber, String region) {
        if (TextUtils.isEmpty(rawNumber)) {
            return null;
        }
        RawContact.RawPhone phone = new RawContact.RawPhone();
        phone.rawNumber = rawNumber;
        try {
            // Keeping the raw input records where the country code came from, which sets the
            // accuracy below. For example "020 1234 5678" with region GB gives +442012345678 from
            // the default country, so ACCURACY_REGION.
            PhoneNumber parsed = util.parseAndKeepRawInput(rawNumber, region);
            phone.fullNumber = util.format(parsed, PhoneNumberUtil.PhoneNumberFormat.E164);
            phone.countryCode = util.getRegionCodeForNumber(parsed);
            // A number valid in no region has no region of its own, so the main region of its
            // country code is used.
            if (phone.countryCode == null) {
                phone.countryCode = util.getRegionCodeForCountryCode(parsed.getCountryCode());
            }
            phone.countryCodeAccuracy = parsed.getCountryCodeSource() == PhoneNumber.CountryCodeSource.FROM_DEFAULT_COUNTRY
                    ? ContactQuery.ACCURACY_REGION : ContactQuery.ACCURACY_NUMBER;
        } catch (NumberParseException e) {
            // On a parse failure only the digits are kept, with no country code.
            phone.fullNumber = PhoneNumberUtil.normalizeDigitsOnly(rawNumber);
            phone.countryCodeAccuracy = ContactQuery.ACCURACY_NONE;
        }
        // Empty after normalising means the number had no digit.
        return phone.fullNumber.isEmpty() ? null : phone;
    }

    private String regionOf(String number) {
        try {
            // With no default region, parsing succeeds only for a number written with + and a
            // country code; a null or local number throws.
            return util.getRegionCodeForCountryCode(util.parse(number, null).getCountryCode());
        } catch (NumberParseException e) {
            // not an international number: the device's region is used
            return Locale.getDefault().getCountry();
        }
    }

    private static String metadata(String region, int contacts, int phones) {
        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("region", region);
        metadata.put("contacts", contacts);
        metadata.put("phones", phones);
        return new JSONObject(metadata).toString();
    }
}
