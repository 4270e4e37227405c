/*
 * Builds the list of address-book phone numbers a user could invite, and remembers recent
 * invitation sends. addressBookInvitations() gathers contacts and friend requests from other
 * stores, drops numbers already known to the app, and flags numbers invited within the last five
 * minutes. recordInvitationSend() stores those send times in shared preferences as a JSON object
 * mapping each phone number to a millisecond timestamp string. Every public method wraps its work
 * in RealmExecutor.submit and returns the resulting Observable, and the two filter methods narrow
 * an already-built list.
 */
package co.s12e.one.v2.model;

import co.s12e.one.AppSettings;
import co.s12e.one.v2.util.RealmExecutor;
import co.s12e.one.v2.util.TextNormalizer;

import rx.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookInvitationStore {

    private static final String TAG = "v2.model.AddressBookInvitationStore";

    private static final String SHARED_PREFERENCES_KEY = "address_book_invitations";
    /**
     * 5 * 60 * 1000 = 300000 ms. A send counts as recent only while strictly less than this has
     * passed.
     */
    private static final long SHARED_PREFERENCES_EXPIRATION = 5 * 60 * 1000; // 5 mins

    public static Observable<List<AddressBookInvitation>> addressBookInvitations() {
        return RealmExecutor.submit(new Callable<List<AddressBookInvitation>>() {
            @Override
            public List<AddressBookInvitation> call() {

                // Each store query is awaited with toBlocking().first(), so the four reads run one
                // after another inside the submitted callable.
                List<FriendRequest> pendingFriendRequests = FriendRequestStore.pendingFriendRequests().toBlocking().first();
                List<FriendRequest> normalFriendRequests = FriendRequestStore.normalFriendRequests().toBlocking().first();
                List<AppContact> appContacts = ContactStore.getAppContacts().toBlocking().first();
                List<AddressBookContact> addressBookContacts = ContactStore.getAddressBookContacts().toBlocking().first();
                Set<String> recentlyInvited = getInvitedPhoneNumbers();

                // Serves as a set of phone numbers already reached through the app: app contacts
                // plus the targets of pending and normal friend requests.
                HashMap<String, Boolean> included = new HashMap<>();
                for (AppContact c: appContacts) {
                    included.put(c.user.phoneNumber, true);
                }
                for (FriendRequest c: pendingFriendRequests) {
                    included.put(c.target.phoneNumber, true);
                }
                for (FriendRequest c: normalFriendRequests) {
                    included.put(c.target.phoneNumber, true);
                }

                final List<AddressBookInvitation> invitations = new ArrayList<>();
                // Produces one invitation per phone number, not per contact. A contact with two
                // unknown numbers yields two entries sharing name and avatar, and a number shared
                // by two contacts appears twice.
                for (AddressBookContact c: addressBookContacts) {
                    for (AddressBookPhoneNumber n: c.phoneNumbers) {
                        if (!included.containsKey(n.fullNumber)) {
                            invitations.add(new AddressBookInvitation(n.fullNumber, c.name, recentlyInvited.contains(n.fullNumber), c.avatar));
                        }
                    }
                }

                // Sorts by normalized contact name, ignoring case. Collections.sort is stable, so
                // entries with equal names keep their address-book order.
                Collections.sort(invitations, new Comparator<AddressBookInvitation>() {
                    @Override
                    public int compare(AddressBookInvitation a, AddressBookInvitation b) {
                        return TextNormalizer.normalize(a.contactName).compareToIgnoreCase(TextNormalizer.normalize(b.contactName));
                    }
                });

                return invitations;
            }
        });
    }

    public static Observable<Void> recordInvitationSend(final AddressBookInvitation invitation) {
        return RealmExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                // A missing or unparseable stored value starts an empty object, so corrupt data
                // loses the history instead of stopping the new send from being recorded.
                String serialized = AppSettings.getInstance().getSharedPreferences().getString(SHARED_PREFERENCES_KEY, null);
                JSONObject o = new JSONObject();
                if (serialized != null) {
                    try {
                        o = new JSONObject(serialized);
                    } catch (JSONException e) {
                        o = new JSONObject();
                    }
                }

                try {
                    // A repeated send to the same number overwrites its timestamp, which restarts
                    // its five minutes.
                    o.put(invitation.phoneNumber, "" + System.currentTimeMillis());
                } catch (JSONException e) {
                }

                // Expired entries are dropped before saving, so the stored object holds only
                // recent sends. commit() writes synchronously.
                AppSettings.getInstance().getSharedPreferences().edit().putString(SHARED_PREFERENCES_KEY, cleanUpSharedPreferences(o).toString()).commit();

                return null;
            }
        });
    }

    /**
     * Keeps invitations whose number contains phoneNumber as a substring, so "555" matches
     * "+15551234". An empty string keeps every entry, and the input list is left unmodified.
     */
    public static Observable<List<AddressBookInvitation>> filterByPhoneNumber(final String phoneNumber, final List<AddressBookInvitation> l) {
        return RealmExecutor.submit(new Callable<List<AddressBookInvitation>>() {
            @Override
            public List<AddressBookInvitation> call() throws Exception {
                List<AddressBookInvitation> filtered = new ArrayList<>();
                for (AddressBookInvitation inv: l) {
                    if (inv.phoneNumber.contains(phoneNumber)) {
                        filtered.add(inv);
                    }
                }
                return filtered;
            }
        });
    }

    /**
     * Matches the name case-insensitively, otherwise falls back to a case-sensitive substring
     * match on the number. The else-if adds each invitation at most once, and lowercasing uses the
     * default locale.
     */
    public static Observable<List<AddressBookInvitation>> filterByPhoneNumberOrName(final String key, final List<AddressBookInvitation> l) {
        return RealmExecutor.submit(new Callable<List<AddressBookInvitation>>() {
            @Override
            public List<AddressBookInvitation> call() throws Exception {
                List<AddressBookInvitation> filtered = new ArrayList<>();
                for (AddressBookInvitation inv: l) {
                    if (inv.contactName.toLowerCase().contains(key.toLowerCase())) {
                        filtered.add(inv);
                    } else if (inv.phoneNumber.contains(key)) {
                        filtered.add(inv);
                    }
                }
                return filtered;
            }
        });
    }

    /**
     * Reads the JSON written by recordInvitationSend and returns the numbers sent less than five
     * minutes ago. No stored value or unparseable JSON gives an empty set, and entries that
     * getString rejects are skipped. A value that isn't a decimal long makes Long.valueOf throw
     * NumberFormatException.
     */
    private static Set<String> getInvitedPhoneNumbers() {
        Set<String> invitedPhoneNumbers = new HashSet<>();
        String serialized = AppSettings.getInstance().getSharedPreferences().getString(SHARED_PREFERENCES_KEY, null);
        if (serialized != null) {
            JSONObject o;
            try {
                o = new JSONObject(serialized);
            } catch (JSONException e) {
                return invitedPhoneNumbers;
            }
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                String s;
                try {
                    s = o.getString(k);
                } catch (JSONException e) {
                    continue;
                }
                long lastSentTimestamp = Long.valueOf(s);
                if (System.currentTimeMillis() - lastSentTimestamp < SHARED_PREFERENCES_EXPIRATION) {
                    invitedPhoneNumbers.add(k);
                }
            }
        }
        return invitedPhoneNumbers;
    }

    /**
     * Copies entries younger than the expiration into a new object and leaves o unchanged. At time
     * 1,000,000, an entry stamped 600,000 (400,000 ms old) is dropped and one stamped 800,000 is
     * kept.
     */
    private static JSONObject cleanUpSharedPreferences(JSONObject o) {
        JSONObject n = new JSONObject();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            String s;
            try {
                s = o.getString(k);
            } catch (JSONException e) {
                continue;
            }
            long lastSentTimestamp = Long.valueOf(s);
            if (System.currentTimeMillis() - lastSentTimestamp < SHARED_PREFERENCES_EXPIRATION) {
                try {
                    n.put(k, s);
                } catch (JSONException e) {
                }
            }
        }
        return n;
    }
}
