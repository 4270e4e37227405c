/*
 * Holds one address-book contact with its phone numbers, and maps its numeric id to and from an
 * app id string made of the "outapp" prefix followed by the id. Equality covers every field, and
 * the hash uses only the id.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.util.ObjectEquality;

import java.util.List;

public class AddressBookContact {
    public static final String APP_ID_PREFIX = "outapp";
    public static final String PHONE_NUMBER_PREFIX = "+";

    private long id;
    public final String name;
    public final String avatar;
    public final boolean starred;
    public final long lastContactAt;
    public final long contactTimes;
    public final List<AddressBookPhoneNumber> phoneNumbers;

    public AddressBookContact(long id, String name, String avatar, boolean starred, long lastContactAt, long contactTimes, List<AddressBookPhoneNumber> phoneNumbers) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.starred = starred;
        this.lastContactAt = lastContactAt;
        this.contactTimes = contactTimes;
        this.phoneNumbers = phoneNumbers;
    }

    /**
     * Inverse of getAppId: "outapp42" gives 42. A string without the prefix throws Error, and a
     * suffix that isn't a decimal long makes Long.valueOf throw NumberFormatException.
     */
    public static long convertAppIdToId(String appId) {
        if (!appId.startsWith(APP_ID_PREFIX)) {
            throw new Error("not one valid appId " + appId);
        }
        return Long.valueOf(appId.substring(APP_ID_PREFIX.length()));
    }

    public long getId() {
        return id;
    }

    /**
     * Changes the id, and with it the hash code and the app id. Don't call it while the contact is
     * a key in a hashed collection.
     */
    public void setReservedFieldId(long id) {
        this.id = id;
    }

    public String getAppId() {
        return APP_ID_PREFIX + id;
    }

    public static boolean isAddressBookContactId(String id) {
        return id != null && id.startsWith(APP_ID_PREFIX);
    }

    /**
     * Returns null, not an empty string, for an empty list. Numbers "111" and "222" joined with
     * ";" give "111;222".
     */
    private static String joinAddressBookPhoneNumberList(List<AddressBookPhoneNumber> list, String separator) {
        int size = list.size();
        if (size == 0) {
            return null;
        }
        StringBuffer temp = new StringBuffer(list.get(0).fullNumber);
        for (int i = 1; i < size; ++i) {
            temp.append(separator);
            temp.append(list.get(i).fullNumber);
        }
        return temp.toString();
    }

    public String getPhoneNumberCombinationString() {
        return joinAddressBookPhoneNumberList(phoneNumbers, ";");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AddressBookContact that = (AddressBookContact) o;

        return ObjectEquality.equal(that.id, this.id) &&
                ObjectEquality.equal(that.name, this.name) &&
                ObjectEquality.equal(that.avatar, this.avatar) &&
                that.starred == this.starred &&
                that.lastContactAt == this.lastContactAt &&
                that.contactTimes == this.contactTimes &&
                ObjectEquality.equal(that.phoneNumbers, this.phoneNumbers);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits. Equal contacts share an id, so they share a hash.
        return (int) (id ^ (id >>> 32));
    }
}
