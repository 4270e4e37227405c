/*
 * Keeps the device address book in step with the app. While it runs, the service registers an
 * observer on the contacts provider and answers the LAUNCH action by queueing a friends sync
 * request, which is posted only when the session holds a token. loadContacts reads raw contacts,
 * drops those without phones and builds model objects. It then passes them through mergeContacts,
 * which folds contacts sharing a phone number into one entry, and writes the result to
 * ContactStore. The service's own state is just its two listeners, added in onCreate and removed
 * in onDestroy.
 */
package co.s12e.one.v2.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.text.TextUtils;

import co.s12e.one.AppSettings;
import co.s12e.one.core.tracking.ActivityTracker;
import co.s12e.one.core.ipc.BroadcastDispatcher;
import co.s12e.one.logging.Logger;
import co.s12e.one.observer.ContactsObserver;
import co.s12e.one.session.UserSession;
import co.s12e.one.utils.contacts.ContactQuery;
import co.s12e.one.utils.contacts.ContactReader;
import co.s12e.one.utils.contacts.ContactsResolver;
import co.s12e.one.utils.contacts.RawContact;
import co.s12e.one.v2.helper.AddressBookFilter;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.AddressBookPhoneNumber;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.network.FriendsSyncRequest;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public class AddressBookService extends Service {
    /**
     * Registered for the contacts URI and its descendants in onCreate and unregistered in
     * onDestroy, so it hears changes only while the service exists.
     */
    ContactsObserver contactsObserver = new ContactsObserver();
    /**
     * Any LAUNCH action, including the one start sends, runs syncContacts while this listener is
     * registered.
     */
    BroadcastDispatcher.ActionListener launchReceiver = new BroadcastDispatcher.ActionListener() {
        @Override
        public void onAction(Context context, Bundle bundle) {
            syncContacts();
        }
    };

    /**
     * Starts the service, or reuses a running one, then broadcasts LAUNCH, the action
     * launchReceiver answers with syncContacts.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, AddressBookService.class));
        BroadcastDispatcher.sendAction("co.s12e.one.actions.LAUNCH");
    }

    /**
     * Hands the check to ActivityTracker.execute rather than running it inline. With no session
     * token, null or empty, nothing is posted; otherwise a FriendsSyncRequest goes to the default
     * EventBus for its subscriber to act on.
     */
    public static void syncContacts() {
        ActivityTracker.getInstance().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
                            EventBus.getDefault().post(new FriendsSyncRequest());
                        }
                    }
                }
        );
    }

    /**
     * Pairs the merged contact list with the merged phone list so mergeContacts can return both.
     */
    private static class MergeResult {
        public ArrayList<AddressBookContact> contacts;
        public ArrayList<AddressBookPhoneNumber> phoneNumbers;

        public MergeResult(ArrayList<AddressBookContact> contacts,
                           ArrayList<AddressBookPhoneNumber> phoneNumbers) {
            this.contacts = contacts;
            this.phoneNumbers = phoneNumbers;
        }
    }

    /**
     * Folds each group of contacts linked by shared full numbers into one contact, with one phone
     * entry per number, and keeps every other contact and phone unchanged. Merged groups come
     * first in the result, followed by the untouched items in input order. When no number belongs
     * to two contacts, including empty input, both lists come back as given.
     */
    private static MergeResult mergeContacts(List<AddressBookContact> contacts,
                                               List<AddressBookPhoneNumber> phoneNumbers) {
        HashMap<String, ArrayList<AddressBookPhoneNumber>> index = new HashMap<>();
        HashMap<Long, ArrayList<AddressBookPhoneNumber>> contactIndex = new HashMap<>();
        ArrayList<AddressBookContact> mergedContacts = new ArrayList<>();
        ArrayList<AddressBookPhoneNumber> mergedPhones =  new ArrayList<>();
        HashMap<Long, AddressBookContact> cm = new HashMap<>();
        TreeSet<String> conflictKeys = new TreeSet<>();

        for (AddressBookContact contact : contacts) {
            cm.put(contact.getId(), contact);
        }

        // Group the phone numbers by full number and by owning contact
        for (AddressBookPhoneNumber phoneNumber : phoneNumbers) {
            String key = phoneNumber.fullNumber;
            Long uid = phoneNumber.contactId;
            if (index.containsKey(key)) {
                index.get(key).add(phoneNumber);
            } else {
                ArrayList<AddressBookPhoneNumber> phones = new ArrayList<>();
                phones.add(phoneNumber);
                index.put(key, phones);
            }

            if (contactIndex.containsKey(uid)) {
                contactIndex.get(uid).add(phoneNumber);
            } else {
                ArrayList<AddressBookPhoneNumber> phones = new ArrayList<>();
                phones.add(phoneNumber);
                contactIndex.put(uid, phones);
            }
        }

        // A number shared by more than one contact marks those contacts for merging
        for (String key : index.keySet()) {
            TreeSet<Long> contactIds = new TreeSet<>();
            for (AddressBookPhoneNumber n : index.get(key)) {
                contactIds.add(n.contactId);
            }

            // Only distinct owners count: a number listed twice under one contact is not a
            // conflict, because the set collapses the repeated id.
            if (contactIds.size() > 1) {
                conflictKeys.add(key);
            }
        }

        TreeSet<Long> processedContactIds = new TreeSet<>();
        TreeSet<String> processedNumbers = new TreeSet<>();
        if (conflictKeys.size() > 0) {

            // One id set per conflicting number; sets that share an id are joined below into one
            // group.
            ArrayList<TreeSet<Long>> contactIdsCollection = new ArrayList<>();
            for (String key : conflictKeys) {
                TreeSet<Long> contactIds = new TreeSet<>();
                for (AddressBookPhoneNumber n : index.get(key)) {
                    contactIds.add(n.contactId);
                }

                contactIdsCollection.add(contactIds);
            }

            // Join overlapping id sets; absorbed sets are flagged in mergeFlags
            HashMap<Integer, Boolean> mergeFlags = new HashMap<>();
            // mergeList grows while it is walked, so ids pulled in from an absorbed set are
            // checked against later sets too, which makes the join transitive. Example with sets
            // {1,2}, {3,4}, {2,3}: at i=0, id 2 absorbs set 2, giving {1,2,3}. Then id 3 absorbs
            // set 1, leaving {1,2,3,4} with sets 1 and 2 flagged.
            for (int i = 0; i < contactIdsCollection.size(); ++i) {
                if (mergeFlags.get(i) == null) {
                    TreeSet<Long> idCollection = contactIdsCollection.get(i);
                    ArrayList<Long> mergeList = new ArrayList<>(idCollection);
                    TreeSet<Long> mergeLookup = new TreeSet<>();
                    for (int j = 0; j < mergeList.size(); ++j) {
                        Long id = mergeList.get(j);
                        // mergeLookup keeps an id that arrives again through an absorbed set from
                        // rescanning the other sets.
                        if (!mergeLookup.contains(id)) {
                            mergeLookup.add(id);
                            for (int k = i + 1; k < contactIdsCollection.size(); ++k) {
                                TreeSet<Long> otherIdCollection = contactIdsCollection.get(k);
                                if (mergeFlags.get(k) != null) {
                                    continue;
                                }

                                if (otherIdCollection.contains(id)) {
                                    mergeFlags.put(k, true);
                                    idCollection.addAll(otherIdCollection);
                                    mergeList.addAll(otherIdCollection);
                                }
                            }
                        }
                    }
                }
            }


            ArrayList<TreeSet<Long>> mergedIdSets = new ArrayList<>();
            for (int i = 0; i < contactIdsCollection.size(); ++i) {
                TreeSet<Long> idCollection = contactIdsCollection.get(i);
                if (mergeFlags.get(i) == null) {
                    mergedIdSets.add(idCollection);
                }
            }

            for (TreeSet<Long> idCollection : mergedIdSets) {
                ArrayList<AddressBookContact> dc = new ArrayList<>();
                // rid ends as the smallest id in the group, e.g. 7 for {12, 7, 30}, and is stored
                // on the kept contact.
                long rid = Long.MAX_VALUE;
                for (Long contactId : idCollection) {
                    dc.add(cm.get(contactId));
                    processedContactIds.add(contactId);
                    if (contactId < rid) {
                        rid = contactId;
                    }
                }

                // The group's representative is whichever contact AddressBookFilter.filter lists
                // first. Its own id, not rid, becomes the contactId of every merged number.
                AddressBookContact contact = AddressBookFilter.filter(dc, null).get(0);
                contact.setReservedFieldId(rid);

                TreeSet<String> mergedNumbers = new TreeSet<>();
                for (Long contactId : idCollection) {
                    for (AddressBookPhoneNumber pn : contactIndex.get(contactId)) {
                        mergedNumbers.add(pn.fullNumber);
                        processedNumbers.add(pn.fullNumber);
                    }
                }

                for (String number : mergedNumbers) {
                    String key = number;
                    // Every entry under this number belongs to this group, because a number held
                    // by two contacts joined them; so the maxima and sum below cover only the
                    // group's own entries.
                    AddressBookPhoneNumber basePn = index.get(key).get(0);
                    long id = basePn.id;
                    long lastContactAt = basePn.lastContactAt;
                    int accuracy = 0;
                    int contactTimes = 0;
                    for (AddressBookPhoneNumber pn : index.get(key)) {
                        // The merged number keeps the largest id, lastContactAt and accuracy and adds
                        // up contactTimes, e.g. 2 and 5 give 7; raw number and country code come
                        // from the first entry.
                        id = pn.id > id ? pn.id : id ;
                        lastContactAt = pn.lastContactAt > lastContactAt ? pn.lastContactAt : lastContactAt;
                        accuracy = pn.countryCodeAccuracy > accuracy ? pn.countryCodeAccuracy : accuracy;
                        contactTimes += pn.contactTimes;
                    }

                    AddressBookPhoneNumber phoneNumber = new AddressBookPhoneNumber(id, key, basePn.rawNumber, basePn.countryCode, accuracy, lastContactAt, contactTimes, contact.getId());
                    mergedPhones.add(phoneNumber);
                }

                mergedContacts.add(contact);
            }
        }

        // Contacts and numbers untouched by any merge are kept as they are
        for (AddressBookContact contact : contacts) {
            if (!processedContactIds.contains(contact.getId())) {
                mergedContacts.add(contact);
            }
        }

        // Numbers of grouped contacts were rebuilt above, so any number left here belongs to a
        // single untouched contact.
        for (AddressBookPhoneNumber phoneNumber : phoneNumbers) {
            if (!processedNumbers.contains(phoneNumber.fullNumber)) {
                mergedPhones.add(phoneNumber);
            }
        }

        return new MergeResult(mergedContacts, mergedPhones);
    }

    /**
     * Scans the address book through ContactReader with the given number and saves the scan's
     * metadata in AppSettings even when no contacts come back. Returns null when the scan has no
     * contact list; otherwise returns the merged contacts after they and their numbers are written
     * to ContactStore.
     */
    public static List<AddressBookContact> loadContacts(String number) {
        ContactsResolver resolver = new ContactsResolver(ActivityTracker.getInstance().getContext().getContentResolver());
        ContactQuery.ContactScanResult scanResult = new ContactReader().scan(resolver, number);
        AppSettings.getInstance().setContactsMetadata(scanResult.metadata);

        List<RawContact> contacts = scanResult.contacts;
        if (contacts == null) {
            return null;
        }

        List<AddressBookContact> addressBookContacts = new ArrayList<>();
        List<AddressBookPhoneNumber> addressBookPhoneNumbers = new ArrayList<>();

        // Contacts without phones are removed from the scan's own list through the iterator, so
        // they never reach the merge, which groups by number.
        Iterator<RawContact> it = contacts.iterator();
        while (it.hasNext()) {
            RawContact contact = it.next();
            if (contact.phones == null || contact.phones.size() == 0) {
                it.remove();
                continue;
            }

            // Within one contact a repeated full number keeps only its first entry, so each
            // contact lists each number once.
            HashSet<String> numbers = new HashSet<>();
            ArrayList<AddressBookPhoneNumber> phoneNumbers = new ArrayList<>();
            for (RawContact.RawPhone phone : contact.phones) {
                if (!numbers.contains(phone.fullNumber)) {
                    AddressBookPhoneNumber addressBookPhoneNumber = new AddressBookPhoneNumber(Long.valueOf(phone.id), phone.fullNumber, phone.rawNumber, phone.countryCode, phone.countryCodeAccuracy, phone.lastContactAt, phone.contactTimes, Long.valueOf(contact.id));
                    phoneNumbers.add(addressBookPhoneNumber);
                    addressBookPhoneNumbers.add(addressBookPhoneNumber);
                    numbers.add(phone.fullNumber);
                }
            }

            AddressBookContact addressBookContact = new AddressBookContact(Long.valueOf(contact.id), contact.displayName, contact.photoUri, contact.starred, contact.lastContactAt, contact.contactTimes, phoneNumbers);
            addressBookContacts.add(addressBookContact);
        }

        MergeResult result = mergeContacts(addressBookContacts, addressBookPhoneNumbers);
        // toBlocking().first() holds the calling thread until the store emits, and RxJava throws
        // if the store completes without emitting.
        ContactStore.updateAddressBookContacts(result.contacts, result.phoneNumbers).toBlocking().first();

        return result.contacts;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed; the intent is not
     * read here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.getInstance().info("AddressBookService", "AddressBookService::onCreate");

        // Passing true also reports changes to URIs below CONTENT_URI, such as single contacts.
        getApplicationContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
        BroadcastDispatcher.getInstance().register("co.s12e.one.actions.LAUNCH", launchReceiver);
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate, the observer and the LAUNCH listener.
        getApplicationContext().getContentResolver().unregisterContentObserver(contactsObserver);
        BroadcastDispatcher.getInstance().unregister("co.s12e.one.actions.LAUNCH");
        super.onDestroy();
    }
}
