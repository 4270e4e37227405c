/*
 * Realm-backed record of one address-book contact, whose phone numbers are held as a list of
 * stored RealmAddressBookPhoneNumber records. Besides the plain accessors, getAppId derives a
 * string id from the numeric key, so these contacts can be named by a string.
 */
package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored address-book contact (AddressBookContact), keyed by its numeric id.
 */
public class ContentLinkRecord extends RealmObject {

    @PrimaryKey
    private long id;

    private String name;

    private String avatar;

    private boolean starred;

    private long lastContactAt;

    private long contactTimes;

    /**
     * A new object starts with an empty list rather than null. setPhoneNumbers replaces the list
     * wholesale rather than adding to it.
     */
    private List<RealmAddressBookPhoneNumber> phoneNumbers = new ArrayList<RealmAddressBookPhoneNumber>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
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

    public List<RealmAddressBookPhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<RealmAddressBookPhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    /**
     * The app id of the contact: "outapp" (AddressBookContact.APP_ID_PREFIX) followed by the id.
     */
    public String getAppId() {
        // Concatenates the prefix with the id in decimal: id 42 gives "outapp42", and a negative
        // id keeps its sign, so -7 gives "outapp-7".
        return "outapp" + id;
    }
}
