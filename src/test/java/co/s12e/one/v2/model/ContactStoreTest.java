/*
 * Store tests cover chat threads built from contacts, messages and mute preferences. They also
 * cover contacts grouped under initial headers, friend requests listed by state and type, and
 * address-book numbers offered as invitations.
 */
package co.s12e.one.v2.model;

import static org.junit.Assert.assertEquals;

import co.s12e.one.AppSettings;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactStoreTest extends StoreTestBase {
    @Test
    public void chatThreadsListTheirLatestMessageNewestFirst() {
        contact("u1", "Ann", "+1");
        contact("u2", "Bob", "+2");
        contact("u3", "Cid", "+3");
        get(ChatMessageStore.insert(message("m1", "u1", "u1", ChatMessage.State.Normal, 100)));
        get(ChatMessageStore.insert(message("m2", "u1", "u1", ChatMessage.State.Unread, 300)));
        get(ChatMessageStore.insert(message("m3", "u2", "me", ChatMessage.State.SendFailed, 200)));
        // u3 has no message and is not muted: no thread; u2 muted after its last message comes first
        AppSettings.getInstance().getSharedPreferences().edit()
                .putString("mute_timestamps", "{\"u2\":500}").putString("mute_mode_u2", "all").commit();

        // u2 comes first because its mute timestamp of 500 is later than u1's latest message at
        // 300. Its thread timestamp is that 500.
        List<ChatThread> threads = get(ContactStore.getAllChatThreads());
        assertEquals(Arrays.asList("u2", "u1"), ids(threads));
        assertEquals(500, threads.get(0).timestamp);
        assertEquals(true, threads.get(0).errorFlag);
        assertEquals("m2", threads.get(1).lastChatMessage.id);
        assertEquals(1, threads.get(1).unread);
        assertEquals("Ann", threads.get(1).chatContext.getUserName());
    }

    /**
     * Names with a leading digit, an accented initial and mixed case check how contacts are
     * grouped.
     */
    @Test
    public void appContactsAreSectionedByInitial() {
        for (String name : new String[]{"bob", "Émile", "2go", "alice", "Anna"}) {
            contact(name, name, "+" + name);
        }
        List<String> sectioned = new ArrayList<>();
        for (Object item : get(ContactStore.getAllAppContactsSectionedByInitial())) {
            sectioned.add(item instanceof AppContact ? ((AppContact) item).getName() : "[" + item + "]");
        }
        // Section headers appear in brackets. Digits go under "#", which comes first. Case is
        // ignored, so "alice" and "Anna" share "a", and "Émile" is filed under "e".
        assertEquals(Arrays.asList("[#]", "2go", "[a]", "alice", "Anna", "[b]", "bob", "[e]", "Émile"), sectioned);
    }

    /**
     * Builds a request whose target user id is "t" followed by the request id. The same time is
     * used for its create and update stamps.
     */
    private static FriendRequest request(String id, int type, int state, String name, long updateAt) {
        return new FriendRequest(id, "t" + id, user("t" + id, name, "+7" + id), type, state, name, "inapp", updateAt, updateAt, 0);
    }

    @Test
    public void friendRequestsAreListedByState() {
        get(FriendRequestStore.insert(Arrays.asList(
                request("r1", 0, FriendRequest.STATE_REQUEST_RECEIVED, "Kim", 100),
                request("r2", 0, FriendRequest.STATE_REQUEST_RECEIVED, "Lou", 300),
                request("r3", 0, FriendRequest.STATE_NORMAL, "Zed", 10),
                request("r4", 0, FriendRequest.STATE_REQUEST_SENT, "Amy", 20),
                request("r5", FriendRequest.TYPE_SMS_INVITATION, FriendRequest.STATE_REQUEST_RECEIVED, "Ola", 50),
                request("r6", FriendRequest.TYPE_PHONE, FriendRequest.STATE_NORMAL, "Pia", 60))));

        // Pending lists received requests, SMS invitations included, newest update first: r2 at
        // 300, r1 at 100, r5 at 50.
        assertEquals(Arrays.asList("r2", "r1", "r5"), ids(get(FriendRequestStore.pendingFriendRequests())));
        // The normal list holds r4 (sent) and r3 (normal), newest first. r6 has the same normal
        // state but is the phone type, and it is left out.
        assertEquals(Arrays.asList("r4", "r3"), ids(get(FriendRequestStore.normalFriendRequests())));
        assertEquals(Arrays.asList("r5"), ids(get(FriendRequestStore.invitations())));
        assertEquals("r2", get(FriendRequestStore.getLastPendingFriendRequest()).id);
        assertEquals("Lou", get(FriendRequestStore.get("r2")).target.name);
        get(FriendRequestStore.remove(Arrays.asList("r2", "r5")));
        assertEquals(Arrays.asList("r1"), ids(get(FriendRequestStore.pendingFriendRequests())));
    }

    /**
     * Builds an address-book number whose formatted and full forms are the same.
     */
    private static AddressBookPhoneNumber number(long id, String fullNumber, long contactId) {
        return new AddressBookPhoneNumber(id, fullNumber, fullNumber, "1", 1, 0, 0, contactId);
    }

    /**
     * Carl has two numbers and Dora one. Carl's second number then becomes an app contact.
     */
    @Test
    public void addressBookInvitationsLeaveOutContactsAndAreFilteredByNumberOrName() {
        List<AddressBookPhoneNumber> carl = Arrays.asList(number(1, "+15550101", 1), number(2, "+15550102", 1));
        List<AddressBookPhoneNumber> dora = Arrays.asList(number(3, "+16660103", 2));
        List<AddressBookPhoneNumber> all = new ArrayList<>(carl);
        all.addAll(dora);
        get(ContactStore.updateAddressBookContacts(Arrays.asList(
                new AddressBookContact(2, "Dora", "", false, 0, 0, dora),
                new AddressBookContact(1, "Carl", "", false, 0, 0, carl)), all));
        // Because this app contact has Carl's second number, that number must drop out of the
        // invitations.
        contact("u1", "Carl", "+15550102");

        List<AddressBookInvitation> invitations = get(AddressBookInvitationStore.addressBookInvitations());
        // Invitations come out by name, with Carl before Dora, although Dora was inserted first.
        assertEquals("Carl +15550101", invitations.get(0).contactName + " " + invitations.get(0).phoneNumber);
        assertEquals("Dora +16660103", invitations.get(1).contactName + " " + invitations.get(1).phoneNumber);
        assertEquals(2, invitations.size());
        // Name matching ignores case. "555" matches only Carl's remaining number, and "666"
        // matches only Dora's.
        assertEquals("Dora", get(AddressBookInvitationStore.filterByPhoneNumberOrName("dOR", invitations)).get(0).contactName);
        assertEquals("Carl", get(AddressBookInvitationStore.filterByPhoneNumberOrName("555", invitations)).get(0).contactName);
        assertEquals(1, get(AddressBookInvitationStore.filterByPhoneNumber("666", invitations)).size());
    }
}
