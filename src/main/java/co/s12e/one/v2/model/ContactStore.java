/*
 * Provides static, asynchronous reads and writes over the app's Realm contact data: app contacts
 * held as ContentFileRecord rows, address book contacts held as ContentLinkRecord rows, their
 * phone numbers, chat threads and share logs. Each public method wraps its work in a RealmCallable
 * passed to RealmExecutor.execute and returns the AsyncResult it gives back, so the Realm instance
 * is only used inside call. Each write opens a transaction, commits on success, and cancels then
 * rethrows on any exception, so none of that transaction's changes are kept. Conversion between
 * Realm records and model objects goes through ChildRecordSaver, and lookups by several ids build
 * one OR query from the list.
 */
package co.s12e.one.v2.model;

import android.text.TextUtils;

import co.s12e.one.AppSettings;
import co.s12e.one.logging.Logger;
import co.s12e.one.v2.dao.ChatMessageConverter;
import co.s12e.one.v2.mapper.ChildRecordSaver;
import co.s12e.one.v2.dao.AppContactLinker;
import co.s12e.one.v2.dao.CommentCounter;
import co.s12e.one.v2.data.ContentFileRecord;
import co.s12e.one.v2.data.ContentLinkRecord;
import co.s12e.one.v2.data.RealmAddressBookPhoneNumber;
import co.s12e.one.v2.data.RealmChatContext;
import co.s12e.one.v2.data.RealmChatMessage;
import co.s12e.one.v2.data.RealmShareLog;
import co.s12e.one.v2.util.RealmExecutor;
import co.s12e.one.v2.util.RealmExecutor.RealmCallable;
import co.s12e.one.v2.util.TextNormalizer;

import async.AsyncResult;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Unified access point to contacts
 */
public class ContactStore {
    /**
     * Tag passed to the logger when getAllChatThreads skips a context that has no contact.
     */
    public final static String TAG = "ContactStore";

    /**
     * Bit flags for getContacts(int): 1 selects app contacts, 2 selects address book contacts, and
     * 3 is 1 | 2, so it selects both.
     */
    public final static int QUERY_FILTER_INAPP_ONLY = 1;
    public final static int QUERY_FILTER_OUTAPP_ONLY = 2;
    public final static int QUERY_FILTER_INAPP_AND_OUTAPP = 3;

    /**
     * Updates address book contacts
     *
     * @return void
     */
    public static AsyncResult<Void> updateAddressBookContacts(final List<AddressBookContact> added, final List<AddressBookPhoneNumber> removed) {
        // The whole address book update runs in one transaction. If
        // ChildRecordSaver.updateAddressBook throws partway, the cancel rolls back both the
        // additions and the removals before the exception is rethrown.
        return RealmExecutor.execute(new RealmCallable<Void>() {
            @Override
            public Void call(Realm realm) {
                realm.beginTransaction();
                try {
                    ChildRecordSaver.updateAddressBook(realm, added, removed);
                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }
                return null;
            }
        });
    }

    /**
     * Gets the number of address book appcontacts (paired)
     *
     * @return number of address book app contacts
     */
    public static AsyncResult<Long> getCountOfAddressBookAppContact() {
        // Counting is delegated to ChildRecordSaver and runs without a transaction because it only
        // reads.
        return RealmExecutor.execute(new RealmCallable<Long>() {
            @Override
            public Long call(Realm realm) throws Exception {
                return ChildRecordSaver.countAddressBookAppContacts(realm);
            }
        });
    }

    public static AsyncResult<Long> getCountOfAppContact() {
        return RealmExecutor.execute(new RealmCallable<Long>() {
            @Override
            public Long call(Realm realm) throws Exception {
                return ChildRecordSaver.countAppContacts(realm);
            }
        });
    }

    /**
     * Returns a flat list for a sectioned view. Each String element is a section header, and each
     * AppContact that follows belongs to that header until the next String appears.
     */
    public static AsyncResult<List<Object>> getAllAppContactsSectionedByInitial() {
        return RealmExecutor.execute(new RealmCallable<List<Object>>() {
            @Override
            public List<Object> call(Realm realm) throws Exception {
                List<AppContact> all = ChildRecordSaver.getAppContacts(realm);

                // Sort by name
                Collections.sort(all, new Comparator<AppContact>() {
                    @Override
                    public int compare(AppContact o1, AppContact o2) {
                        // Both names are normalized before a case-insensitive comparison, so
                        // sorting follows the same normalized form used below to pick section
                        // initials. Equal initials therefore end up next to each other.
                        return TextNormalizer.normalize(o1.user.name).compareToIgnoreCase(TextNormalizer.normalize(o2.user.name));
                    }
                });

                // Do sectioning
                List<Object> sectioned = new ArrayList<>();
                String lastInitial = null;

                // Matches exactly one digit. Because the initial is a single character before
                // normalization, any name starting with a digit falls into the "#" section.
                Pattern p = Pattern.compile("[0-9]");

                for (AppContact appContact : all) {
                    // Requires every user name to have at least one character, since charAt(0) is
                    // read without a length check.
                    String initial = String.valueOf(appContact.user.name.charAt(0));
                    initial = TextNormalizer.normalize(initial).toLowerCase();

                    // sharp for numeric initials
                    if (p.matcher(initial).matches()) {
                        initial = "#";
                    }

                    // A header is added only when the initial changes from the previous contact.
                    // For example, sorted names "adam", "Anna", "Bob" produce "a", adam, Anna,
                    // "b", Bob.
                    if (lastInitial == null || (!initial.equals(lastInitial))) {
                        // Add title item
                        sectioned.add(initial);
                    }

                    sectioned.add(appContact);

                    // Updated after every contact so the next iteration compares against the
                    // current section.
                    lastInitial = initial;
                }

                return sectioned;
            }
        });
    }

    /**
     * Delegates the membership check to ChildRecordSaver with the given app id inside the
     * executor.
     */
    public static AsyncResult<Boolean> isInappFriend(final String appId) {
        return RealmExecutor.execute(new RealmCallable<Boolean>() {
            @Override
            public Boolean call(Realm realm) throws Exception {
                return ChildRecordSaver.isInappFriend(realm, appId);
            }
        });
    }

    /**
     * Removes an app contact
     *
     * @param appId AppId
     * @return Void
     */
    public static AsyncResult<Void> removeAppContact(final String appId) {
        // Related records are removed before the contact itself. Both steps share one transaction,
        // so a failure in either leaves both in place.
        return RealmExecutor.execute(new RealmCallable<Void>() {
            @Override
            public Void call(Realm realm) throws Exception {
                realm.beginTransaction();
                try {
                    ChildRecordSaver.removeRelatedRecords(realm, appId);
                    ChildRecordSaver.removeAppContact(realm, appId);
                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }
                return null;
            }
        });
    }

    /**
     * Mutes outapp polls
     *
     * @param id id of contact
     * @param n mute value to store
     * @return nothing
     */
    public static AsyncResult<Void> muteOutappPoll(final String id, final long n) {
        return RealmExecutor.execute(new RealmCallable<Void>() {
            @Override
            public Void call(Realm realm) throws Exception {
                // The record is looked up before the transaction. When no ContentFileRecord has
                // this id, the method returns without writing anything.
                ContentFileRecord cr = realm.where(ContentFileRecord.class).equalTo("id", id).findFirst();

                if (cr != null) {
                    realm.beginTransaction();
                    try {
                        cr.setMute(n);
                        // Writes the changed mute value back in the same transaction. The record
                        // is keyed by its id, so copyToRealmOrUpdate updates the existing row
                        // rather than adding a second one.
                        realm.copyToRealmOrUpdate(cr);
                        realm.commitTransaction();
                    } catch (Exception e) {
                        realm.cancelTransaction();
                        throw e;
                    }
                }

                return null;
            }
        });
    }

    /**
     * Builds one ChatThread per chat context that has a contact and either a latest message or a
     * mute timestamp. The threads are sorted newest first by a timestamp that accounts for muting.
     */
    public static AsyncResult<List<ChatThread>> getAllChatThreads() {
        return RealmExecutor.execute(new RealmCallable<List<ChatThread>>() {
            @Override
            public List<ChatThread> call(Realm realm) throws Exception {
                // Mute timestamps are keyed by chat context id. The map is read once before the
                // loop, and a null map is treated as no muted threads.
                Map<String, Long> muted = AppSettings.getInstance().getMuteTimestamps();

                // Load RealmChatContext
                RealmResults<RealmChatContext> allRealmChatContexts = realm.where(RealmChatContext.class).findAll();
                List<ChatThread> chatThreads = new ArrayList<>();

                for (RealmChatContext realmChatContext : allRealmChatContexts) {
                    // Contexts without a contact are logged and skipped, because a ChatThread
                    // needs the contact produced by ChildRecordSaver.toContact.
                    if (realmChatContext.hasContact() == false) {
                        Logger.getInstance().debug(TAG, "RealmChatContext appContact == null &&  addressBookContact == null");

                        continue;
                    } else {
                        // Obtain latest message in the thread
                        RealmResults<RealmChatMessage> messages = realm.where(RealmChatMessage.class)
                                .equalTo("contextId", realmChatContext.getId())
                                .findAllSorted("localCreateAt", Sort.DESCENDING); // latest first
                        RealmChatMessage realmChatMessage = null;

                        if (messages != null && messages.size() > 0) {
                            // Index 0 is the newest message because the query sorts by
                            // localCreateAt in descending order. An empty result leaves
                            // realmChatMessage null, which is passed to the converter and the
                            // result is tested for null below.
                            realmChatMessage = messages.get(0);
                        }

                        // Only the newest message is converted. Its state alone decides the send
                        // and delivery failure flags further down.
                        ChatMessage chatMessage = ChatMessageConverter.toChatMessage(realmChatMessage);

                        // Load timestamp muted for deciding the order of thread
                        long timestampMuted = 0;
                        String mutedMode = null;

                        if (muted != null) {
                            Long tsMuted = muted.get(realmChatContext.getId());

                            if (tsMuted != null) {
                                timestampMuted = tsMuted;
                            }
                        }

                        // Skip threads with neither a message nor a mute timestamp
                        if (chatMessage == null && timestampMuted == 0) {
                            continue;
                        }

                        // Set mutemode
                        if (timestampMuted != 0) {
                            // The mute mode is looked up only when a mute timestamp exists, so
                            // unmuted threads carry a null mode.
                            mutedMode = AppSettings.getInstance().getMuteMode(realmChatContext.getId());
                        }

                        // Give unread count
                        long unreadCount = ChatMessageStore.getNumOfUnreadChatMessagesSync(realmChatContext.getId(), true);

                        boolean failureOfSend = false;
                        boolean failureOfDelivery = false;

                        // Check if this chat message is failed
                        if (chatMessage != null) {
                            // SendFailed and DeliveryFailed are mutually exclusive here. Any other
                            // state leaves both flags false.
                            if (chatMessage.state == ChatMessage.State.SendFailed) {
                                failureOfSend = true;
                            } else if (chatMessage.state == ChatMessage.State.DeliveryFailed) {
                                failureOfDelivery = true;
                            }
                        }

                        // Add thread to result
                        chatThreads.add(
                                new ChatThread(
                                        realmChatContext.getId(),
                                        ChildRecordSaver.toContact(realmChatContext),
                                        chatMessage,
                                        mutedMode,
                                        (chatMessage != null && chatMessage.getNiceCreateAt() > timestampMuted ? chatMessage.getNiceCreateAt() : timestampMuted),
                                        unreadCount,
                                        failureOfSend,
                                        failureOfDelivery));
                    }
                }

                // Reorder
                Collections.sort(chatThreads, new Comparator<ChatThread>() {
                    @Override
                    public int compare(ChatThread lhs, ChatThread rhs) {
                        // Sorts in descending order by comparing the longs directly. This avoids
                        // casting a long difference to int, which could overflow and flip the
                        // sign.
                        return lhs.timestamp > rhs.timestamp ? -1 : (lhs.timestamp == rhs.timestamp ? 0 : 1);
                    }
                });

                return chatThreads;
            }
        });
    }

    /**
     * Gets an address book appcontact by app id
     *
     * @param appId AppId
     * @return AddressBookContact
     */
    public static AsyncResult<AddressBookContact> getAddressBookContactByAppId(final String appId) {
        return RealmExecutor.execute(new RealmCallable<AddressBookContact>() {
            @Override
            public AddressBookContact call(Realm realm) throws Exception {
                // The app id is converted to the stored ContentLinkRecord id form before matching.
                // A miss passes a null record to the converter.
                ContentLinkRecord cr = realm.where(ContentLinkRecord.class)
                        .equalTo("id", AddressBookContact.convertAppIdToId(appId))
                        .findFirst();
                return ChildRecordSaver.toAddressBookContact(cr);
            }
        });
    }

    /**
     * Returns null, not an empty list, when appIdList is null or empty. Otherwise the ids are
     * chained into one OR query, so ["a","b"] matches id == convert("a") OR id == convert("b").
     */
    public static AsyncResult<List<AddressBookContact>> getAddressBookContactsByAppIdList(final List<String> appIdList) {
        return RealmExecutor.execute(new RealmCallable<List<AddressBookContact>>() {
            @Override
            public List<AddressBookContact> call(Realm realm) throws Exception {
                List<AddressBookContact> result = null;

                if (appIdList != null && appIdList.size() != 0) {
                    RealmQuery c = realm.where(ContentLinkRecord.class)
                            .equalTo("id", AddressBookContact.convertAppIdToId(appIdList.get(0)));

                    for (int i = 1; i < appIdList.size(); i++) {
                        c = c.or().equalTo("id", AddressBookContact.convertAppIdToId(appIdList.get(i)));
                    }

                    // Ids with no matching record simply do not appear, so the result can be
                    // shorter than the input and does not follow its order.
                    result = ChildRecordSaver.toAddressBookContacts(c.findAll());
                }

                return result;
            }
        });
    }

    public static AsyncResult<AddressBookContact> getAddressBookContactByPhoneNumber(final String phoneNumber) {
        return RealmExecutor.execute(new RealmCallable<AddressBookContact>() {
            @Override
            public AddressBookContact call(Realm realm) throws Exception {
               // The phone number lookup and the conversion are both delegated to
               // ChildRecordSaver.
               return ChildRecordSaver.toAddressBookContact(ChildRecordSaver.findAddressBookContactByPhoneNumber(realm, phoneNumber));
            }
        });
    }

    public static AsyncResult<List<AppContact>> getAppContacts() {
        return RealmExecutor.execute(new RealmCallable<List<AppContact>>() {
            @Override
            public List<AppContact> call(Realm realm) throws Exception {
                List<AppContact> result = ChildRecordSaver.getAppContacts(realm);

                return result;
            }
        });
    }

    /**
     * Resolves an id first as an app contact (ContentFileRecord). If that fails, and only if the
     * id has the address book id format, it resolves the id as an address book contact. It returns
     * null when neither matches.
     */
    public static AsyncResult<Contact> getContact(final String userId) {
        return RealmExecutor.execute(new RealmCallable<Contact>() {
            @Override
            public Contact call(Realm realm) throws Exception {
                Contact result = null;

                ContentFileRecord cr = realm.where(ContentFileRecord.class)
                        .equalTo("id", userId)
                        .findFirst();
                if (cr != null) {
                    // Exactly one side of the Contact is filled. Here the app contact is set and
                    // the address book contact is null.
                    result = new Contact(
                            userId,
                            ChildRecordSaver.toAppContact(cr),
                            null);
                } else {
                    // The format check keeps the ContentLinkRecord query from running for ids that
                    // could not name an address book contact.
                    if (AddressBookContact.isAddressBookContactId(userId)) {
                        ContentLinkRecord addressBookContactCr = realm.where(ContentLinkRecord.class)
                                .equalTo("id", AddressBookContact.convertAppIdToId(userId))
                                .findFirst();
                        if (addressBookContactCr != null) {
                            result = new Contact(
                                    userId,
                                    null,
                                    ChildRecordSaver.toAddressBookContact(addressBookContactCr));
                        }
                    }
                }

                return result;
            }
        });
    }

    /**
     * Mirrors getAddressBookContactsByAppIdList but matches raw ids against ContentFileRecord
     * without conversion. It also returns null for a null or empty list.
     */
    public static AsyncResult<List<AppContact>> getAppContactsByAppIdList(final List<String> appIdList) {
        return RealmExecutor.execute(new RealmCallable<List<AppContact>>() {
            @Override
            public List<AppContact> call(Realm realm) throws Exception {
                List<AppContact> result = null;

                if (appIdList != null && appIdList.size() != 0) {
                    RealmQuery c = realm.where(ContentFileRecord.class)
                            .equalTo("id", appIdList.get(0));

                    for (int i = 1; i < appIdList.size(); i++) {
                        c = c.or().equalTo("id", appIdList.get(i));
                    }

                    result = ChildRecordSaver.toAppContacts(c.findAll());
                }

                return result;
            }
        });
    }

    /**
     * The phoneNumbers string is passed as is to ChildRecordSaver, which does the matching.
     */
    public static AsyncResult<List<AddressBookContact>> getAddressBookContactListByPhoneNumbers(final String phoneNumbers) {
        return RealmExecutor.execute(new RealmCallable<List<AddressBookContact>>() {
            @Override
            public List<AddressBookContact> call(Realm realm) throws Exception {
                return ChildRecordSaver.toAddressBookContacts(ChildRecordSaver.findAddressBookContactsByPhoneNumbers(realm, phoneNumbers));
            }
        });
    }

    public static AsyncResult<List<AddressBookContact>> getAddressBookContacts() {
        return RealmExecutor.execute(new RealmCallable<List<AddressBookContact>>() {
            @Override
            public List<AddressBookContact> call(Realm realm) throws Exception {
                // Sorted by the stored "name" field using Realm's ordering, unlike the normalized
                // sort used for sectioning app contacts.
                List<AddressBookContact> result = ChildRecordSaver.toAddressBookContacts(realm.where(ContentLinkRecord.class).findAllSorted("name"));

                return result;
            }
        });
    }

    /**
     * Sorts each id into one of three lookups. An id starting with "+" is treated as a phone
     * number, an id with the address book format as an address book contact, and anything else as
     * a ContentFileRecord id. Null or empty ids are ignored.
     */
    public static AsyncResult<List<Contact>> getContacts(final List<String> ids) {
        return RealmExecutor.execute(new RealmCallable<List<Contact>>() {
            @Override
            public List<Contact> call(Realm realm) throws Exception {
                List<Contact> result = null;

                // A null or empty ids list returns null. If every id is an empty string, an empty
                // list is returned instead.
                if (ids != null && ids.size() != 0) {
                    List<String> idsForOutappContact = new ArrayList<>();
                    List<String> idsForAddressBookContact = new ArrayList<>();
                    List<String> idsForSystemPhoneNumber = new ArrayList<>();

                    for (String ids0 : ids) {
                        if (!TextUtils.isEmpty(ids0)) {
                            if (ids0.startsWith("+")) {
                                idsForSystemPhoneNumber.add(ids0);
                            } else if (AddressBookContact.isAddressBookContactId(ids0)) {
                                idsForAddressBookContact.add(ids0);
                            } else {
                                idsForOutappContact.add(ids0);
                            }
                        }
                    }

                    // Results are grouped by kind (ContentFileRecord matches, then address book
                    // matches, then phone number matches), not in the order of ids. Ids without a
                    // match are dropped.
                    result = new ArrayList<>();

                    // Get outapp contacts
                    if (idsForOutappContact.size() > 0) {
                        // One OR query covers all ids of this kind, so a repeated id still yields
                        // its record once.
                        RealmQuery c = realm.where(ContentFileRecord.class)
                                .equalTo("id", idsForOutappContact.get(0));

                        for (int i = 1; i < idsForOutappContact.size(); i++) {
                            c = c.or().equalTo("id", idsForOutappContact.get(i));
                        }

                        RealmResults<ContentFileRecord> outappRecords = c.findAll();
                        for (ContentFileRecord record : outappRecords) {
                            result.add(new Contact(
                                    record.getId(),
                                    ChildRecordSaver.toAppContact(record),
                                    null));
                        }
                    }

                    // Get address book contacts
                    if (idsForAddressBookContact.size() > 0) {
                        RealmQuery c = realm.where(ContentLinkRecord.class)
                                .equalTo("id", AddressBookContact.convertAppIdToId(idsForAddressBookContact.get(0)));

                        for (int i = 1; i < idsForAddressBookContact.size(); i++) {
                            c = c.or().equalTo("id", AddressBookContact.convertAppIdToId(idsForAddressBookContact.get(i)));
                        }

                        RealmResults<ContentLinkRecord> addressBookContactRecords = c.findAll();
                        for (ContentLinkRecord record : addressBookContactRecords) {
                            result.add(new Contact(
                                    record.getAppId(),
                                    null,
                                    ChildRecordSaver.toAddressBookContact(record)));
                        }
                    }

                    // Get values from system phone numbers
                    if (idsForSystemPhoneNumber.size() > 0) {
                        // Each phone number is looked up on its own. Unlike the OR queries above,
                        // a repeated number or two numbers of the same contact add that contact
                        // more than once.
                        for (String phoneNumber : idsForSystemPhoneNumber) {
                            ContentLinkRecord sysPhoneNumberRecord = ChildRecordSaver.findAddressBookContactByPhoneNumber(realm, phoneNumber);

                            if (sysPhoneNumberRecord == null) {
                                continue;
                            }

                            result.add(new Contact(
                                    sysPhoneNumberRecord.getAppId(),
                                    null,
                                    ChildRecordSaver.toAddressBookContact(sysPhoneNumberRecord)));
                        }
                    }
                }

                return result;
            }
        });
    }

    public static AsyncResult<List<AddressBookPhoneNumber>> getAddressBookPhoneNumbers() {
        return RealmExecutor.execute(new RealmCallable<List<AddressBookPhoneNumber>>() {
            @Override
            public List<AddressBookPhoneNumber> call(Realm realm) throws Exception {
                // Reads every stored phone number row without filtering and converts the whole
                // result.
                RealmResults<RealmAddressBookPhoneNumber> realmAddressBookPhoneNumbers = realm.where(RealmAddressBookPhoneNumber.class).findAll();

                List<AddressBookPhoneNumber> addressBookPhoneNumbers = ChildRecordSaver.toAddressBookPhoneNumbers(realmAddressBookPhoneNumbers);
                return addressBookPhoneNumbers;
            }
        });
    }

    /**
     * Gets all contacts (both InAppContact and AddressBookAppContact)
     *
     * @param queryFilter query filter (QUERY_FILTER_*)
     * @return contacts
     */
    public static AsyncResult<List<Contact>> getContacts(final int queryFilter) {
        return RealmExecutor.execute(new RealmCallable<List<Contact>>() {
            @Override
            public List<Contact> call(Realm realm) throws Exception {
                List<Contact> allContacts = new ArrayList<>();

                // Add inapp contacts
                if ((queryFilter & QUERY_FILTER_INAPP_ONLY) == QUERY_FILTER_INAPP_ONLY) {
                    List<AppContact> inappContacts = ChildRecordSaver.getAppContacts(realm);

                    for (AppContact appContact : inappContacts) {
                        allContacts.add(new Contact(
                                appContact.getAppId(),
                                appContact,
                                null));
                    }
                }

                // Add outapp contacts
                if ((queryFilter & QUERY_FILTER_OUTAPP_ONLY) == QUERY_FILTER_OUTAPP_ONLY) {
                    List<AddressBookContact> outappContacts = ChildRecordSaver.getAddressBookContacts(realm);

                    // Each address book contact becomes a Contact keyed by its app id with the app
                    // contact side left null.
                    for (AddressBookContact appContact : outappContacts) {
                        allContacts.add(new Contact(
                                appContact.getAppId(),
                                null,
                                appContact));
                    }
                }

                return allContacts;
            }
        });
    }

    /**
     * Sets up a new app contact and merges an address book contact
     * with the same phone number into it
     *
     * @param userId id of the app contact
     * @param phoneNumber phone number of the app contact
     * @return the new app contact
     */
    public static AsyncResult<AppContact> setupNewAppContact(final String userId, final String phoneNumber) {
        // Creating the contact and merging a matching address book contact all happen in one
        // transaction, so a failure at any step leaves neither the new record nor a partial merge.
        return RealmExecutor.execute(new RealmCallable<AppContact>() {
            @Override
            public AppContact call(Realm realm) throws Exception {
                realm.beginTransaction();
                // Declared outside the try so the committed record can be converted after the
                // transaction ends.
                ContentFileRecord cr;
                try {
                    cr = ChildRecordSaver.createAppContactRecord(realm, userId, null);

                    ChildRecordSaver.saveProfileContact(realm, cr, null);

                    // Check if any address book contact with the same phone number exists

                    ContentLinkRecord addressBookContact = ChildRecordSaver.findAddressBookContactByPhoneNumber(realm, phoneNumber);

                    if (addressBookContact != null) {
                        // The merge steps all read the address book record, so deleting it must
                        // come last. The order is: link it to the new record, move its chat
                        // messages, move the comment counts for this phone number, then delete it.
                        AppContactLinker.link(realm, addressBookContact, cr);

                        ChatMessageConverter.moveToAppContact(realm, addressBookContact, cr);

                        CommentCounter.assignToAppContact(realm, phoneNumber, cr);

                        ChildRecordSaver.deleteAddressBookContact(realm, addressBookContact);
                    }

                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }

                // Conversion happens after commit, so the returned AppContact reflects the merged
                // state. When no address book contact had the number, the record holds only what
                // creation and saveProfileContact stored.
                return ChildRecordSaver.toAppContact(cr);
            }
        });
    }

    public static AsyncResult<AppContact> insertAppContact(final String id, final String alias) {
        return RealmExecutor.execute(new RealmCallable<AppContact>() {
            @Override
            public AppContact call(Realm realm) throws Exception {
                realm.beginTransaction();
                try {
                    // The record is created with the given alias and converted immediately. The
                    // converted AppContact is what saveAppContactProfile receives.
                    AppContact appContact = ChildRecordSaver.toAppContact(ChildRecordSaver.createAppContactRecord(realm, id, alias));

                    ChildRecordSaver.saveAppContactProfile(realm, appContact, null);

                    realm.commitTransaction();

                    // Returned only after commitTransaction succeeds. Any exception cancels the
                    // transaction and is rethrown instead.
                    return appContact;
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }
            }
        });
    }

    public static AsyncResult<Void> addShareLog(final ShareLog aShareLog) {
        return RealmExecutor.execute(new RealmCallable<Void>() {
            @Override
            public Void call(Realm realm) {
                // Converted before any transaction, because only the id needs a Realm read.
                RealmShareLog rs = ChildRecordSaver.toRealmShareLog(aShareLog);

                // Get max number so that increment id is set
                Number id = realm.where(RealmShareLog.class).max("id");
                // The new id is the current maximum plus one, or 1 when the table is empty and max
                // returns null. For example, a maximum of 7 gives 8.
                rs.setId(id != null ? id.intValue() + 1 : 1);

                realm.beginTransaction();
                try {
                    realm.copyToRealmOrUpdate(rs);
                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }

                return null;
            }
        });
    }

    /**
     * A null or empty receivers list returns every share log. Otherwise the receiver values are
     * chained with OR on the linked "receivers.value" field, so a log matches if any of its
     * receivers equals any given value.
     */
    public static AsyncResult<List<ShareLog>> allShareLogs(final List<String> receivers) {
        return RealmExecutor.execute(new RealmCallable<List<ShareLog>>() {
            @Override
            public List<ShareLog> call(Realm realm) {
                RealmQuery c = realm.where(RealmShareLog.class);

                if (receivers != null && receivers.size() > 0) {
                    // Query with receivers value
                    c = c.equalTo("receivers.value", receivers.get(0));
                    for (int i = 1; i < receivers.size(); i++) {
                        c = c.or().equalTo("receivers.value", receivers.get(i));
                    }
                }

                RealmResults<RealmShareLog> sls = c.findAll();

                return ChildRecordSaver.toShareLogs(sls);
            }
        });
    }
}
