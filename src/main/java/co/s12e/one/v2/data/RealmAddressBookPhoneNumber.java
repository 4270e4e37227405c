/*
 * Realm-backed record of one phone number from the address book, with plain accessors only. It
 * refers to its owning contact by a bare numeric id, while the contact holds a list of these
 * records, so the link exists in both directions and nothing here keeps the two sides in
 * agreement.
 */
package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored address-book phone number (AddressBookPhoneNumber).
 */
public class RealmAddressBookPhoneNumber extends RealmObject {

    /**
     * A long key that Realm keeps unique but does not assign, so whoever stores a number must set
     * it.
     */
    @PrimaryKey
    private long id;

    /**
     * Kept next to rawNumber. The class derives neither value from the other.
     */
    private String fullNumber;

    private String rawNumber;

    private String countryCode;

    private int countryCodeAccuracy;

    /**
     * The same pair of fields as on ContentLinkRecord, kept here for each number. Nothing here
     * adds them up into the contact's values.
     */
    private long lastContactAt;

    private long contactTimes;

    /**
     * Same type as ContentLinkRecord's key but stored as a plain value, not a link, so nothing
     * checks that such a contact exists.
     */
    private long contactId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFullNumber() {
        return fullNumber;
    }

    public void setFullNumber(String fullNumber) {
        this.fullNumber = fullNumber;
    }

    public String getRawNumber() {
        return rawNumber;
    }

    public void setRawNumber(String rawNumber) {
        this.rawNumber = rawNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public int getCountryCodeAccuracy() {
        return countryCodeAccuracy;
    }

    public void setCountryCodeAccuracy(int countryCodeAccuracy) {
        this.countryCodeAccuracy = countryCodeAccuracy;
    }

    public long getLastContactAt() {
        return lastContactAt;
    }

    public void setLastContactAt(long lastContactAt) {
        this.lastContactAt = lastContactAt;
    }

    public long getContactTimes() {
        return contactTimes;
    }

    public void setContactTimes(long contactTimes) {
        this.contactTimes = contactTimes;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }
}
