package co.s12e.one.v2.mapper;

import co.s12e.one.v2.data.ContentFileRecord;
import co.s12e.one.v2.data.ContentLinkRecord;
import co.s12e.one.v2.data.ContentRecord;
import co.s12e.one.v2.data.RealmAddressBookPhoneNumber;
import co.s12e.one.v2.data.RealmChatContext;
import co.s12e.one.v2.data.RealmChatMessage;
import co.s12e.one.v2.data.RealmShareLog;
import co.s12e.one.v2.data.UserRecord;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.AddressBookPhoneNumber;
import co.s12e.one.v2.model.AppContact;
import co.s12e.one.v2.model.ChatContext;
import co.s12e.one.v2.model.ShareLog;
import co.s12e.one.v2.model.User;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Converts users, contacts, chat contexts and share logs between the stored records and the model
 * classes, and keeps the contact records: app contacts (ContentFileRecord, keyed by the user id)
 * and address-book contacts (ContentLinkRecord, keyed by the device contact id). Methods taking a
 * Realm and writing must run inside the caller's transaction.
 */
public final class ChildRecordSaver {
    private ChildRecordSaver() {
    }

    // ---- users ----

    public static User toUser(UserRecord record) {
        if (record == null) {
            return null;
        }
        return new User(record.getId(), record.getUserId(), record.getName(), record.getPhoneNumber(),
                record.getEmail(), User.Gender.fromString(record.getGender()), record.getAvatar(),
                record.getBirthday(), record.getRegistry(), record.getFacebook(), record.getLatitude(),
                record.getLongitude(), record.getInvitedTimes(), record.getInvitesSentNum());
    }

    /**
     * A new, not yet stored record of the user; storing it updates the stored user with that id.
     */
    public static UserRecord toRecord(User user) {
        if (user == null) {
            return null;
        }
        UserRecord record = new UserRecord();
        record.setId(user.id);
        record.setUserId(user.userId);
        record.setName(user.name);
        record.setPhoneNumber(user.phoneNumber);
        record.setEmail(user.email);
        record.setGender(user.gender == null ? null : user.gender.stringValue());
        record.setAvatar(user.avatar);
        record.setBirthday(user.birthday);
        record.setRegistry(user.registry);
        record.setFacebook(user.facebook);
        record.setLatitude(user.latitude);
        record.setLongitude(user.longitude);
        record.setInvitedTimes(user.invitedTimes);
        record.setInvitesSentNum(user.invitesSentNum);
        return record;
    }

    /**
     * The stored user with this id, or a new record that holds only the id; null for a null id.
     */
    public static UserRecord userRecord(Realm realm, String id) {
        if (id == null) {
            return null;
        }
        UserRecord record = realm.where(UserRecord.class).equalTo("id", id).findFirst();
        if (record == null) {
            record = new UserRecord();
            record.setId(id);
        }
        return record;
    }

    // ---- chat contexts ----

    /**
     * Stores the chat context (thread) of one contact, given as its app contact or its
     * address-book contact; its id is the contact's app id.
     */
    public static RealmChatContext save(Realm realm, ContentFileRecord appContact, ContentLinkRecord addressBookContact) {
        RealmChatContext context = new RealmChatContext();
        context.setId(appContact != null ? appContact.getId() : addressBookContact.getAppId());
        context.setAppContact(appContact);
        context.setAddressBookContact(appContact != null ? null : addressBookContact);
        return realm.copyToRealmOrUpdate(context);
    }

    public static ChatContext toContact(RealmChatContext record) {
        return new ChatContext(record.getId(), toAppContact(record.getAppContact()),
                toAddressBookContact(record.getAddressBookContact()));
    }

    // ---- app contacts ----

    public static AppContact toAppContact(ContentFileRecord record) {
        if (record == null) {
            return null;
        }
        return new AppContact(record.getId(), toUser(record.getUser()), record.getAlias(), record.getMute());
    }

    public static List<AppContact> toAppContacts(List<ContentFileRecord> records) {
        List<AppContact> result = new ArrayList<AppContact>();
        for (ContentFileRecord record : records) {
            result.add(toAppContact(record));
        }
        return result;
    }

    public static List<AppContact> getAppContacts(Realm realm) {
        return toAppContacts(realm.where(ContentFileRecord.class).findAll());
    }

    public static Long countAppContacts(Realm realm) {
        return realm.where(ContentFileRecord.class).count();
    }

    /**
     * The app contacts whose phone number is in the device's address book.
     */
    public static Long countAddressBookAppContacts(Realm realm) {
        Set<String> numbers = new HashSet<String>();
        for (RealmAddressBookPhoneNumber number : realm.where(RealmAddressBookPhoneNumber.class).findAll()) {
            numbers.add(number.getFullNumber());
        }
        long count = 0;
        for (ContentFileRecord record : realm.where(ContentFileRecord.class).findAll()) {
            if (record.getUser() != null && numbers.contains(record.getUser().getPhoneNumber())) {
                count++;
            }
        }
        return count;
    }

    public static Boolean isInappFriend(Realm realm, String appId) {
        return realm.where(ContentFileRecord.class).equalTo("id", appId).count() > 0;
    }

    /**
     * Stores the app contact with this id (kept if it exists), linked to the stored user with the
     * same id. A non-null alias replaces the stored one.
     */
    public static ContentFileRecord createAppContactRecord(Realm realm, String id, String alias) {
        ContentFileRecord record = realm.where(ContentFileRecord.class).equalTo("id", id).findFirst();
        if (record == null) {
            record = new ContentFileRecord();
            record.setId(id);
        }
        if (record.getUser() == null) {
            record.setUser(userRecord(realm, id));
        }
        if (alias != null) {
            record.setAlias(alias);
        }
        return realm.copyToRealmOrUpdate(record);
    }

    /**
     * Stores the app contact, with the given profile as its user when there is one.
     */
    public static void saveProfileContact(Realm realm, ContentFileRecord record, User profile) {
        if (profile != null) {
            record.setUser(realm.copyToRealmOrUpdate(toRecord(profile)));
        }
        realm.copyToRealmOrUpdate(record);
    }

    public static void saveAppContactProfile(Realm realm, AppContact appContact, User profile) {
        saveProfileContact(realm, createAppContactRecord(realm, appContact.id, appContact.alias), profile);
    }

    /**
     * Removes what belongs to the app contact: its chat thread and messages, and its place among
     * the recipients of contents.
     */
    public static void removeRelatedRecords(Realm realm, String appId) {
        ContentFileRecord record = realm.where(ContentFileRecord.class).equalTo("id", appId).findFirst();
        if (record != null) {
            for (ContentRecord content : realm.where(ContentRecord.class).equalTo("files.id", appId).findAll()) {
                content.getFiles().remove(record);
            }
        }
        realm.where(RealmChatMessage.class).equalTo("contextId", appId).findAll().deleteAllFromRealm();
        realm.where(RealmChatContext.class).equalTo("id", appId).findAll().deleteAllFromRealm();
    }

    public static void removeAppContact(Realm realm, String appId) {
        realm.where(ContentFileRecord.class).equalTo("id", appId).findAll().deleteAllFromRealm();
    }

    // ---- address book ----

    /**
     * Makes the stored address book the given one: the contacts, and the full list of the device's
     * numbers, each linked to the contact its contactId names. Stored contacts and numbers not
     * given are deleted.
     */
    public static void updateAddressBook(Realm realm, List<AddressBookContact> contacts, List<AddressBookPhoneNumber> phoneNumbers) {
        Set<Long> contactIds = new HashSet<Long>();
        for (AddressBookContact contact : contacts) {
            contactIds.add(contact.getId());
        }
        Set<Long> numberIds = new HashSet<Long>();
        for (AddressBookPhoneNumber number : phoneNumbers) {
            numberIds.add(number.id);
        }
        for (ContentLinkRecord record : realm.where(ContentLinkRecord.class).findAll()) {
            if (!contactIds.contains(record.getId())) {
                deleteAddressBookContact(realm, record);
            }
        }
        for (RealmAddressBookPhoneNumber record : realm.where(RealmAddressBookPhoneNumber.class).findAll()) {
            if (!numberIds.contains(record.getId())) {
                record.deleteFromRealm();
            }
        }
        for (AddressBookContact contact : contacts) {
            ContentLinkRecord record = new ContentLinkRecord();
            record.setId(contact.getId());
            record.setName(contact.name);
            record.setAvatar(contact.avatar);
            record.setStarred(contact.starred);
            record.setLastContactAt(contact.lastContactAt);
            record.setContactTimes(contact.contactTimes);
            for (AddressBookPhoneNumber number : phoneNumbers) {
                if (number.contactId == contact.getId()) {
                    record.getPhoneNumbers().add(toRecord(number));
                }
            }
            realm.copyToRealmOrUpdate(record);
        }
    }

    private static RealmAddressBookPhoneNumber toRecord(AddressBookPhoneNumber number) {
        RealmAddressBookPhoneNumber record = new RealmAddressBookPhoneNumber();
        record.setId(number.id);
        record.setFullNumber(number.fullNumber);
        record.setRawNumber(number.rawNumber);
        record.setCountryCode(number.countryCode);
        record.setCountryCodeAccuracy(number.countryCodeAccuracy);
        record.setLastContactAt(number.lastContactAt);
        record.setContactTimes(number.contactTimes);
        record.setContactId(number.contactId);
        return record;
    }

    public static AddressBookContact toAddressBookContact(ContentLinkRecord record) {
        if (record == null) {
            return null;
        }
        return new AddressBookContact(record.getId(), record.getName(), record.getAvatar(), record.isStarred(),
                record.getLastContactAt(), record.getContactTimes(), toAddressBookPhoneNumbers(record.getPhoneNumbers()));
    }

    public static List<AddressBookContact> toAddressBookContacts(List<ContentLinkRecord> records) {
        List<AddressBookContact> result = new ArrayList<AddressBookContact>();
        for (ContentLinkRecord record : records) {
            result.add(toAddressBookContact(record));
        }
        return result;
    }

    public static List<AddressBookContact> getAddressBookContacts(Realm realm) {
        return toAddressBookContacts(realm.where(ContentLinkRecord.class).findAllSorted("name"));
    }

    public static List<AddressBookPhoneNumber> toAddressBookPhoneNumbers(List<RealmAddressBookPhoneNumber> records) {
        List<AddressBookPhoneNumber> result = new ArrayList<AddressBookPhoneNumber>();
        for (RealmAddressBookPhoneNumber r : records) {
            result.add(new AddressBookPhoneNumber(r.getId(), r.getFullNumber(), r.getRawNumber(), r.getCountryCode(),
                    r.getCountryCodeAccuracy(), r.getLastContactAt(), r.getContactTimes(), r.getContactId()));
        }
        return result;
    }

    public static ContentLinkRecord findAddressBookContactByPhoneNumber(Realm realm, String phoneNumber) {
        return realm.where(ContentLinkRecord.class).equalTo("phoneNumbers.fullNumber", phoneNumber).findFirst();
    }

    /**
     * The contacts having any of the numbers, given joined by ";" as
     * AddressBookContact.getPhoneNumberCombinationString makes them.
     */
    public static List<ContentLinkRecord> findAddressBookContactsByPhoneNumbers(Realm realm, String phoneNumbers) {
        return realm.where(ContentLinkRecord.class).in("phoneNumbers.fullNumber", phoneNumbers.split(";")).findAll();
    }

    /**
     * The address-book contact with this app id ("outapp" and the id) or phone number ("+...").
     */
    public static ContentLinkRecord findAddressBookContact(Realm realm, String appIdOrPhoneNumber) {
        if (AddressBookContact.isAddressBookContactId(appIdOrPhoneNumber)) {
            return realm.where(ContentLinkRecord.class)
                    .equalTo("id", AddressBookContact.convertAppIdToId(appIdOrPhoneNumber)).findFirst();
        }
        return findAddressBookContactByPhoneNumber(realm, appIdOrPhoneNumber);
    }

    /**
     * Deletes the contact and its chat context. Its numbers stay: they are still in the device's
     * address book.
     */
    public static void deleteAddressBookContact(Realm realm, ContentLinkRecord record) {
        realm.where(RealmChatContext.class).equalTo("id", record.getAppId()).findAll().deleteAllFromRealm();
        record.deleteFromRealm();
    }

    // ---- share logs ----

    public static RealmShareLog toRealmShareLog(ShareLog shareLog) {
        RealmShareLog record = new RealmShareLog();
        record.setId(shareLog.id);
        record.setType(shareLog.type.intValue());
        record.setOwner(shareLog.owner);
        record.setCreateAt(shareLog.createAt);
        if (shareLog.receivers != null) {
            for (String receiver : shareLog.receivers) {
                record.getReceivers().add(new RealmShareLog.Receiver(receiver));
            }
        }
        return record;
    }

    public static List<ShareLog> toShareLogs(List<RealmShareLog> records) {
        List<ShareLog> result = new ArrayList<ShareLog>();
        for (RealmShareLog record : records) {
            List<String> receivers = new ArrayList<String>();
            for (RealmShareLog.Receiver receiver : record.getReceivers()) {
                receivers.add(receiver.getValue());
            }
            result.add(new ShareLog(record.getId(), ShareLog.Type.fromInt(record.getType()), record.getOwner(),
                    record.getCreateAt(), receivers));
        }
        return result;
    }
}
