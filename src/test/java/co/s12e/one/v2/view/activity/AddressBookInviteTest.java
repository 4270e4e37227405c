/*
 * Drives the add-contacts hub and the address-book invite screen end to end against the backend
 * that BackendTest provides. Each test creates accounts, signs one in, writes phone contacts to a
 * provider registered under the contacts authority, and then waits for rows to appear or for the
 * backend to answer. The invitation tests check that an SMS invite goes out once per number
 * despite double taps or a search in between, that a refused number stays tappable, and that the
 * invited mark survives filtering and reopening. The friend-request tests sync the address book
 * and follow a suggestion through sending, acceptance or refusal. Progress is measured by counting
 * log lines under the "analytics" tag.
 */
package co.s12e.one.v2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.Button;

import co.s12e.one.App;
import co.s12e.one.BackendTest;
import co.s12e.one.LaunchApp;
import co.s12e.one.R;
import co.s12e.one.utils.contacts.ContactReaderTest;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.FriendRequestStore;
import co.s12e.one.v2.service.AddressBookService;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Inviting address-book numbers that are not on the app yet. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookInviteTest extends BackendTest {

    /**
     * Writes one person and one phone row. The phone row's id is ten times the contact id (contact
     * 3 gets 30), which keeps the two ids distinct. The provider must be registered before this is
     * called, as each test does.
     */
    private static void contact(int id, String name, String number) {
        ContentValues person = new ContentValues();
        person.put(Contacts._ID, id);
        person.put(Contacts.DISPLAY_NAME, name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.CONTENT_URI, person);
        ContentValues phone = new ContentValues();
        phone.put(Phone._ID, id * 10);
        phone.put(Phone.CONTACT_ID, id);
        phone.put(Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, phone);
    }

    @Test
    public void numberIsInvitedBySmsAndStaysMarkedSent() throws Exception {
        // The account JSON returned here supplies the "uid" passed to loadContacts below.
        JSONObject me = createAccount("+15550100011", "ivy", "Ivy", "secret11");
        signIn(me);
        Robolectric.buildContentProvider(ContactReaderTest.TestContactsProvider.class).create("com.android.contacts");
        contact(1, "Gina", "+12025550143");
        contact(2, "Hank", "+12025550100");
        // Jo's short number is the one the invite screen later fails to send to.
        contact(3, "Jo", "+1555");
        // Stores the address book synchronously, before any screen opens.
        AddressBookService.loadContacts(me.getString("uid"));

        final AddContactsActivity add = show(AddContactsActivity.class, AddContactsActivity.createIntent(RuntimeEnvironment.getApplication(), "main.action_bar"));
        waitUntil("the address book tile", () -> row(add, R.id.recycler_view, R.id.icon_view, "Address book") != null);
        row(add, R.id.recycler_view, R.id.icon_view, "Address book").performClick();
        // The intent started by the tile is taken and shown by the test itself; the same intent is
        // reused further down to open the screen a second time.
        Intent opened = LaunchApp.nextStarted();
        final AddressBookInviteActivity invite = show(AddressBookInviteActivity.class, opened);
        // the loading dialog says so (its second argument is the text's colour)
        assertEquals(invite.getString(R.string.t_loading),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // a number the backend refuses is not shown as invited
        waitUntil("Jo is listed", () -> row(invite, R.id.recycler_view, R.id.invite_button, "Jo") != null);
        // Tapping Jo's button; the wait below expects the t_send_failed toast.
        row(invite, R.id.recycler_view, R.id.invite_button, "Jo").findViewById(R.id.invite_button).performClick();
        waitUntil("the failure is told", () -> invite.getString(R.string.t_send_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, Jo's button is enabled again, so the invite can be retried.
        assertTrue(row(invite, R.id.recycler_view, R.id.invite_button, "Jo").findViewById(R.id.invite_button).isEnabled());
        waitUntil("Gina is listed", () -> row(invite, R.id.recycler_view, R.id.invite_button, "Gina") != null);
        // a quick double tap: the second, while the first is on its way, sends nothing
        row(invite, R.id.recycler_view, R.id.invite_button, "Gina").findViewById(R.id.invite_button).performClick();
        row(invite, R.id.recycler_view, R.id.invite_button, "Gina").findViewById(R.id.invite_button).performClick();
        // %2B is the URL-encoded "+". The backend's outbox for Gina's number must hold exactly one
        // message after two taps.
        waitUntil("the SMS invitation is sent", () -> call(null, "GET", "outbox?phone=%2B12025550143", null).getJSONArray("messages").length() == 1);
        // The invited mark is waited for because it follows the backend's answer, not the tap.
        waitUntil("Gina is marked invited", () -> !row(invite, R.id.recycler_view, R.id.invite_button, "Gina").findViewById(R.id.invite_button).isEnabled());
        assertInvited(invite);

        // a search filters the screen's list: the invited row stays marked
        invite.onQueryTextChange("gin");
        // "gin" matches Gina only, so Hank's row disappears; that disappearance shows the filter
        // has applied.
        waitUntil("the search shows Gina alone", () -> row(invite, R.id.recycler_view, R.id.invite_button, "Hank") == null);
        assertInvited(invite);

        // and so does the screen opened again (the sent mark is kept)
        final AddressBookInviteActivity again = show(AddressBookInviteActivity.class, opened);
        waitUntil("Gina is listed again", () -> row(again, R.id.recycler_view, R.id.invite_button, "Gina") != null);
        assertInvited(again);
    }

    @Test
    public void theSyncReadsThePhonesBookAndItsUsersAreSuggestedOnTheHub() throws Exception {
        // Kim's account JSON is kept so the test can later act as Kim; Lee's account is only
        // needed on the backend.
        JSONObject kim = createAccount("+12025550177", "kim", "Kim", "secret17");
        createAccount("+12025550178", "lee", "Lee", "secret18");
        signIn(createAccount("+15550100012", "jay", "Jay", "secret12"));
        Robolectric.buildContentProvider(ContactReaderTest.TestContactsProvider.class).create("com.android.contacts");
        contact(1, "Kim", "+12025550177");
        contact(2, "Lee", "+12025550178");
        // The two phone numbers belong to Kim's and Lee's accounts, so the sync is expected to
        // store two normal friend requests.
        AddressBookService.syncContacts();
        waitUntil("the suggestions are stored", () -> FriendRequestStore.normalFriendRequests().toBlocking().first().size() == 2);
        final AddContactsActivity add = show(AddContactsActivity.class, AddContactsActivity.createIntent(RuntimeEnvironment.getApplication(), "main.action_bar"));
        waitUntil("Kim is suggested", () -> row(add, R.id.recycler_view, R.id.add_button, "Kim") != null);
        // The section title and Kim's name must appear next to each other in the list's text.
        assertTrue(texts(add.findViewById(R.id.recycler_view)).contains("People you may know|Kim|"));

        // Add: the row stays sent once the backend answered (both sections reloaded) and on the screen opened again
        final long loads = counted("add_contacts {");
        row(add, R.id.recycler_view, R.id.add_button, "Kim").findViewById(R.id.add_button).performClick();
        waitUntil("the answer reloads both sections", () -> counted("add_contacts {") >= loads + 2);
        assertSent(add);
        final AddContactsActivity again = show(AddContactsActivity.class, AddContactsActivity.createIntent(RuntimeEnvironment.getApplication(), "main.action_bar"));
        waitUntil("Kim is listed again", () -> row(again, R.id.recycler_view, R.id.add_button, "Kim") != null);
        assertSent(again);
        // a sync before Kim answers keeps the request sent (the backend no longer recommends her)
        new co.s12e.one.v2.network.FriendsSyncRequest().execute();
        assertEquals(2, FriendRequestStore.normalFriendRequests().toBlocking().first().size());

        // Kim accepts, which the phone hears of: after a sync the suggestions are the backend's, Lee alone
        call(kim, "POST", "friends/requests/" + call(kim, "GET", "friends/requests?box=received", null)
                .getJSONArray("requests").getJSONObject(0).getString("id") + "/accept", null);
        // Notifications are synced before the contacts, so the phone learns of the acceptance
        // first.
        new co.s12e.one.tasks.NotificationSyncRequest().execute();
        AddressBookService.syncContacts();
        waitUntil("the sync drops Kim", () -> FriendRequestStore.normalFriendRequests().toBlocking().first().size() == 1);
        final AddContactsActivity synced = show(AddContactsActivity.class, AddContactsActivity.createIntent(RuntimeEnvironment.getApplication(), "main.action_bar"));
        waitUntil("Lee is still suggested", () -> row(synced, R.id.recycler_view, R.id.add_button, "Lee") != null);
        // Kim is no longer suggested; only Lee's row remains.
        assertNull(row(synced, R.id.recycler_view, R.id.add_button, "Kim"));
    }

    @Test
    public void aRefusedRequestLeavesThePersonOnceToAddAgain() throws Exception {
        JSONObject ivo = createAccount("+12025550179", "ivo", "Ivo Ruiz", "secret19");
        signIn(createAccount("+15550100014", "abe", "Abe", "secret14"));
        Robolectric.buildContentProvider(ContactReaderTest.TestContactsProvider.class).create("com.android.contacts");
        contact(1, "Ivo Ruiz", "+12025550179");
        AddressBookService.syncContacts();
        waitUntil("Ivo is suggested", () -> FriendRequestStore.normalFriendRequests().toBlocking().first().size() == 1);
        final AddContactsActivity add = show(AddContactsActivity.class, AddContactsActivity.createIntent(RuntimeEnvironment.getApplication(), "main.action_bar"));
        waitUntil("Ivo's row", () -> row(add, R.id.recycler_view, R.id.add_button, "Ivo Ruiz") != null);
        // The same snapshot as in the previous test, taken before tapping Add.
        final long loads = counted("add_contacts {");
        row(add, R.id.recycler_view, R.id.add_button, "Ivo Ruiz").findViewById(R.id.add_button).performClick();
        waitUntil("the answer reloads both sections", () -> counted("add_contacts {") >= loads + 2);

        // Ivo refuses; the backend recommends him again and the next sync shows him once, to add
        call(ivo, "POST", "friends/requests/" + call(ivo, "GET", "friends/requests?box=received", null)
                .getJSONArray("requests").getJSONObject(0).getString("id") + "/reject", null);
        AddressBookService.syncContacts();
        // Both conditions are required: one request in STATE_NORMAL, so the sent request is
        // replaced by a fresh suggestion rather than kept beside it.
        waitUntil("the sent request goes", () -> FriendRequestStore.normalFriendRequests().toBlocking().first().size() == 1
                && FriendRequestStore.normalFriendRequests().toBlocking().first().get(0).state == FriendRequest.STATE_NORMAL);
        final AddContactsActivity synced = show(AddContactsActivity.class, AddContactsActivity.createIntent(RuntimeEnvironment.getApplication(), "main.action_bar"));
        waitUntil("Ivo's row", () -> row(synced, R.id.recycler_view, R.id.add_button, "Ivo Ruiz") != null);
        // Splitting on the name gives two parts only when it occurs exactly once with text after
        // it; a second row for Ivo would give three.
        assertEquals(2, texts(synced.findViewById(R.id.recycler_view)).split("Ivo Ruiz").length);
        // The remaining row offers Add again, not Sent.
        assertEquals("Add", ((Button) row(synced, R.id.recycler_view, R.id.add_button, "Ivo Ruiz").findViewById(R.id.add_button)).getText().toString());
    }

    @Test
    public void anInvitationTappedAgainAfterASearchGoesOutOnce() throws Exception {
        JSONObject me = createAccount("+15550100015", "una", "Una", "secret15");
        signIn(me);
        Robolectric.buildContentProvider(ContactReaderTest.TestContactsProvider.class).create("com.android.contacts");
        contact(1, "Abe", "+12025550161");
        contact(2, "Cora", "+12025550162");
        AddressBookService.loadContacts(me.getString("uid"));
        // Opened straight from its own intent, without going through the hub.
        final AddressBookInviteActivity invite = show(AddressBookInviteActivity.class, AddressBookInviteActivity.createIntent(RuntimeEnvironment.getApplication()));
        waitUntil("Cora is listed", () -> row(invite, R.id.recycler_view, R.id.invite_button, "Cora") != null);

        // a slow network: the request queue is held while Cora is invited, searched for and tapped again
        CountDownLatch slow = new CountDownLatch(1);
        // A task on the request queue that blocks until the latch opens. The tap, the search and
        // the second tap below all happen while it blocks; the interrupt flag is restored if the
        // wait is cut short.
        App.getInstance().getRequestQueue().execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        row(invite, R.id.recycler_view, R.id.invite_button, "Cora").findViewById(R.id.invite_button).performClick();
        invite.onQueryTextChange("cora");
        waitUntil("the search shows Cora alone", () -> row(invite, R.id.recycler_view, R.id.invite_button, "Abe") == null);
        row(invite, R.id.recycler_view, R.id.invite_button, "Cora").findViewById(R.id.invite_button).performClick();
        // Opening the latch lets the queue go on with whatever the taps queued.
        slow.countDown();
        waitUntil("Cora is marked invited", () -> !row(invite, R.id.recycler_view, R.id.invite_button, "Cora").findViewById(R.id.invite_button).isEnabled());
        // whatever the queue still held has answered
        CountDownLatch drained = new CountDownLatch(1);
        // The latch opens when this last-queued task runs. The idle below then delivers any
        // answers posted to the main looper.
        App.getInstance().getRequestQueue().execute(drained::countDown);
        drained.await();
        shadowOf(Looper.getMainLooper()).idle();
        // Despite two taps, only one invite is logged.
        assertEquals(1, counted("add_contacts.address_book.invite"));
        // An empty query brings back the full list, in which Cora must still read Invited.
        invite.onQueryTextChange("");
        waitUntil("the full list", () -> row(invite, R.id.recycler_view, R.id.invite_button, "Abe") != null);
        assertEquals("Invited", ((Button) row(invite, R.id.recycler_view, R.id.invite_button, "Cora").findViewById(R.id.invite_button)).getText().toString());
    }

    /**
     * Always checks Kim's row: the Add button must be disabled and read Sent.
     */
    private static void assertSent(AddContactsActivity screen) {
        Button button = row(screen, R.id.recycler_view, R.id.add_button, "Kim").findViewById(R.id.add_button);
        assertFalse(button.isEnabled());
        assertEquals("Sent", button.getText().toString());
    }

    private static long counted(String event) {
        // Counts the log lines under the "analytics" tag that contain event as a substring; for
        // example, "add_contacts {" matches every line containing that text.
        return ShadowLog.getLogsForTag("analytics").stream().filter(item -> item.msg.contains(event)).count();
    }

    private static void assertInvited(AddressBookInviteActivity screen) {
        // Always checks Gina's row: the Invite button must be disabled and read Invited.
        Button button = row(screen, R.id.recycler_view, R.id.invite_button, "Gina").findViewById(R.id.invite_button);
        assertFalse(button.isEnabled());
        assertEquals("Invited", button.getText().toString());
    }
}
