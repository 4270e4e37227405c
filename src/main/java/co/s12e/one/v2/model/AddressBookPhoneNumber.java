/*
 * Holds one phone number of an address-book contact: its full and raw forms, country-code details,
 * contact statistics and the owning contact's id. Equality covers every field, while the hash
 * mixes only id and fullNumber. equals also compares both of those, so equal objects hash alike.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.util.ObjectEquality;

public class AddressBookPhoneNumber {
    public final long id;
    public final String fullNumber;
    public final String rawNumber;
    public final String countryCode;
    public final int countryCodeAccuracy;
    public final long lastContactAt;
    public final long contactTimes;
    public final long contactId;

    public AddressBookPhoneNumber(long id, String fullNumber, String rawNumber, String countryCode, int countryCodeAccuracy, long lastContactAt, long contactTimes, long contactId) {
        this.id = id;
        this.fullNumber = fullNumber;
        this.rawNumber = rawNumber;
        this.countryCode = countryCode;
        this.countryCodeAccuracy = countryCodeAccuracy;
        this.lastContactAt = lastContactAt;
        this.contactTimes = contactTimes;
        this.contactId = contactId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddressBookPhoneNumber that = (AddressBookPhoneNumber) o;

        return that.id == this.id &&
                ObjectEquality.equal(that.rawNumber, this.rawNumber) &&
                ObjectEquality.equal(that.fullNumber, this.fullNumber) &&
                ObjectEquality.equal(that.countryCode, this.countryCode) &&
                that.countryCodeAccuracy == this.countryCodeAccuracy &&
                that.lastContactAt == this.lastContactAt &&
                that.contactTimes == this.contactTimes &&
                that.contactId == this.contactId;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination: the id folded to 32 bits, times 31, plus the
        // number's hash, with a null number contributing 0. Numbers that differ only in raw form
        // or statistics share a hash but stay unequal.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (fullNumber != null ? fullNumber.hashCode() : 0);
        return result;
    }
}
