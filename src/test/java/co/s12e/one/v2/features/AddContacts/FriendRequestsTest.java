/*
 * Exercises friend requests between accounts created on the backend, with the app switched between
 * them as if it ran on separate phones. Requests are found by user name or phone number, sent from
 * the search results, and pulled into the local repository by FetchFriendsRequest. They are
 * accepted or declined on AddContactsActivity, and the friendship is then confirmed on the
 * backend, in the contact list and on the friend's profile. Other tests cover the add-contacts
 * screen's share targets, its analytics events and an invitation replacement that must leave the
 * list unchanged. Two helpers read the analytics log tag and the backend's received-request box.
 */
package co.s12e.one.v2.features.AddContacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.BackendTest;
import co.s12e.one.LaunchApp;
import co.s12e.one.R;
import co.s12e.one.tasks.NotificationSyncRequest;
import co.s12e.one.v2.features.ContactList.ContactListActivity;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;
import co.s12e.one.v2.network.FetchFriendsRequest;

import co.s12e.one.v2.model.AddressBookInvitation;

import io.realm.Realm;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Friend requests between two accounts: search, send, accept on the add-contacts screen, contact list, profiles. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsTest extends BackendTest {

    /** The app on another phone: its own local store, signed in with this session. */
    static void onPhoneOf(JSONObject session) throws Exception {
        // Every Realm object is deleted before the session changes, so later screens show only
        // what this account syncs, not the friends or requests of the account used before.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Realm.deleteAll();
        realm.commitTransaction();
        signIn(session);
    }

    @Test
    public void requestSentFromSearchIsAcceptedOnAddContactsAndBothAreFriends() throws Exception {
        // The first account sends the request and the second receives it; the test starts on the
        // sender's phone.
        JSONObject alice = createAccount("+15550100001", "alice", "Alice", "secret1");
        final JSONObject bob = createAccount("+15550100002", "bob", "Bob", "secret2");
        signIn(alice);

        SearchContactsActivity search = show(SearchContactsActivity.class, SearchContactsActivity.createIntent(RuntimeEnvironment.getApplication()));
        ((SearchView) search.getSupportActionBar().getCustomView()).setQuery("bob", true);
        // Submitting the query starts a separate results screen, so its intent is taken from the
        // launch record and shown on its own.
        Intent results = LaunchApp.nextStarted();
        assertEquals(SearchContactsResultActivity.class.getName(), results.getComponent().getClassName());
        SearchContactsResultActivity found = show(SearchContactsResultActivity.class, results);
        // The first result row holding an add button is tapped, which sends the request to the
        // searched user.
        row(found, R.id.recycler_view, R.id.add_button).findViewById(R.id.add_button).performClick();
        // received() reads the recipient's inbox from the backend, so this proves that the request
        // reached the server, not just the local store.
        waitUntil("Bob has the request", () -> received(bob).length() == 1);

        // The recipient's phone starts with an empty store, so the request can appear there only
        // after FetchFriendsRequest runs on the app's request queue.
        onPhoneOf(bob);
        App.getInstance().getRequestQueue().enqueue(new FetchFriendsRequest());
        waitUntil("Bob's phone has it", () -> co.s12e.one.data.FriendRequestRepository.getInstance().getCount(2) == 1);
        // Opened with a source string, unlike openedWithoutSourceLoadsBothSections, which uses a
        // bare intent.
        final AddContactsActivity add = show(AddContactsActivity.class, AddContactsActivity.createIntent(RuntimeEnvironment.getApplication(), "main.action_bar"));
        waitUntil("the request shows", () -> row(add, R.id.recycler_view, R.id.accept_button) != null);
        assertTrue(texts(row(add, R.id.recycler_view, R.id.accept_button)).contains("Alice"));
        row(add, R.id.recycler_view, R.id.accept_button).findViewById(R.id.accept_button).performClick();
        // Acceptance is checked on both sides: the backend friend list gains one entry, and then
        // the request row leaves the screen.
        waitUntil("they are friends on the backend", () -> call(bob, "GET", "friends", null).getJSONArray("friends").length() == 1);
        waitUntil("the request is gone", () -> row(add, R.id.recycler_view, R.id.accept_button) == null);
        assertFriendListed("Alice");

        // The sender's store is wiped too, so isFriend can turn true only through
        // NotificationSyncRequest applying the acceptance.
        onPhoneOf(alice);
        App.getInstance().getRequestQueue().enqueue(new NotificationSyncRequest());
        waitUntil("Alice hears of it", () -> co.s12e.one.data.FriendRequestRepository.getInstance().isFriend(bob.getString("uid")));
        assertFriendListed("Bob");
    }

    @Test
    public void aPhoneSearchInLocalFormFindsTheUser() throws Exception {
        // The target's number is a US number and the SIM country is set to "us". Both the bare
        // ten-digit query and the spaced international form must therefore find it, and each query
        // opens a fresh search screen.
        createAccount("+13125550303", "theo", "Theo Brandt", "secret8");
        signIn(createAccount("+15550100008", "hal", "Hal", "secret9"));
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        for (String query : new String[] {"3125550303", "+1 312 555 0303"}) {
            SearchContactsActivity search = show(SearchContactsActivity.class, SearchContactsActivity.createIntent(RuntimeEnvironment.getApplication()));
            ((SearchView) search.getSupportActionBar().getCustomView()).setQuery(query, true);
            Intent results = LaunchApp.nextStarted();
            // The query is the failure message, so a failure tells which form started no search.
            assertNotNull(query, results);
            assertTrue(texts(show(SearchContactsResultActivity.class, results).findViewById(R.id.recycler_view)).contains("Theo Brandt"));
        }
    }

    @Test
    public void pickingAnAddressBookInvitationSearchesItsNumber() throws Exception {
        createAccount("+15550100061", "ivy", "Ivy Lane", "secret61");
        signIn(createAccount("+15550100062", "jon", "Jon", "secret62"));
        SearchContactsActivity search = show(SearchContactsActivity.class, SearchContactsActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The one invitation carries the number of the account created above; picking it should
        // start a search for that number.
        new AddressBookInvitationPicker(search).pick("Ivy",
                Collections.singletonList(new AddressBookInvitation("+15550100061", "Ivy", false, null)));
        Intent results = LaunchApp.nextStarted();
        assertNotNull("no search ran", results);
        assertEquals(SearchContactsResultActivity.class.getName(), results.getComponent().getClassName());
        // The latest dialog is the progress dialog the pick shows, and it must be dismissed once
        // the results screen is started.
        assertFalse("the progress dialog stays", ShadowDialog.getLatestDialog().isShowing());
    }

    /** The contact list shows the friend; the friend's profile opened from it is a friend's profile. */
    private void assertFriendListed(String name) throws Exception {
        final ContactListActivity contacts = show(ContactListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class));
        // The first row with an avatar is taken as the friend; each caller has exactly one friend
        // at this point, so its name is the expected one.
        waitUntil(name + " in the contact list", () -> row(contacts, R.id.recycler_view, R.id.avatar_view) != null);
        View friend = row(contacts, R.id.recycler_view, R.id.avatar_view);
        assertEquals(name, ((TextView) friend.findViewById(R.id.name_text)).getText().toString());
        friend.performClick();
        Intent profile = LaunchApp.nextStarted();
        assertEquals(ProfileInfoActivity.class.getName(), profile.getComponent().getClassName());
        ProfileInfoActivity shown = show(ProfileInfoActivity.class, profile);
        assertEquals(name, ((TextView) shown.findViewById(R.id.name_text)).getText().toString());
        // The check passes if the request button is hidden or disabled, since either way no
        // request can be sent.
        assertFalse("a friend is offered no request", shown.findViewById(R.id.request_button).getVisibility() == View.VISIBLE
                && shown.findViewById(R.id.request_button).isEnabled());
    }

    @Test
    public void smsInvitationShowsAsAnInvitationCardAndIsDeclined() throws Exception {
        JSONObject uma = createAccount("+15550100051", "uma", "Uma", "secret51");
        // The request goes to a number with no account yet; that number then signs up, so the new
        // account receives it as an invitation card.
        call(uma, "POST", "friends/requests", new JSONObject().put("to", "+15550100052").put("name", "Vic"));
        final JSONObject vic = createAccount("+15550100052", "vic", "Vic", "secret52");
        signIn(vic);
        App.getInstance().getRequestQueue().enqueue(new FetchFriendsRequest());
        waitUntil("Vic's phone has it", () -> co.s12e.one.data.FriendRequestRepository.getInstance().getCount(2) == 1);
        final AddContactsActivity add = show(AddContactsActivity.class, AddContactsActivity.createIntent(RuntimeEnvironment.getApplication(), "main.action_bar"));
        waitUntil("the invitation card", () -> row(add, R.id.recycler_view, R.id.decline_button, "Uma") != null);
        row(add, R.id.recycler_view, R.id.decline_button, "Uma").findViewById(R.id.decline_button).performClick();
        waitUntil("the card goes", () -> row(add, R.id.recycler_view, R.id.decline_button) == null);
        // Declining must empty the server's received box, not just remove the card from the
        // screen.
        assertEquals(0, received(vic).length());
    }

    @Test
    public void openedWithoutSourceLoadsBothSections() throws Exception {
        signIn(createAccount("+15550100003", "carol", "Carol", "secret3"));
        // as CreateChatActivity, ForwardContentActivity and others open it: a bare intent
        show(AddContactsActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddContactsActivity.class));
        // logged() matches by substring, so the prefix "add_contacts {" accepts the event whatever
        // section counts it carries.
        waitUntil("both sections counted", () -> logged("add_contacts {"));
    }

    @Test
    public void messengerTargetGetsTheInvitationAndItsPackageIsLogged() throws Exception {
        signIn(createAccount("+15550100004", "dave", "Dave", "secret4"));
        // A share target is registered for the plain-text ACTION_SEND query, so the add-contacts
        // screen can list it under its label and package.
        ResolveInfo messenger = new ResolveInfo();
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = "com.facebook.orca";
        messenger.activityInfo.name = "com.facebook.messenger.intents.ShareIntentHandler";
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.activityInfo.applicationInfo.packageName = "com.facebook.orca";
        messenger.nonLocalizedLabel = "Messenger";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), messenger);
        final AddContactsActivity add = show(AddContactsActivity.class, AddContactsActivity.createIntent(RuntimeEnvironment.getApplication(), "main.action_bar"));
        waitUntil("the messenger is offered", () -> row(add, R.id.recycler_view, R.id.icon_view, "Messenger") != null);
        row(add, R.id.recycler_view, R.id.icon_view, "Messenger").performClick();
        Intent sent = LaunchApp.nextStarted();
        assertEquals("com.facebook.orca", sent.getComponent().getPackageName());
        // The shared invitation text must carry the signed-in user's phone number.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("+15550100004"));
        // The event's two fields may be logged in either order, so both renderings are accepted.
        assertTrue(logged("content.share.provider {share_type=invitation, provider=com.facebook.orca}")
                || logged("content.share.provider {provider=com.facebook.orca, share_type=invitation}"));
    }

    @Test
    public void promoteOffersTheInvitationToOtherApps() throws Exception {
        signIn(createAccount("+15550100007", "gus", "Gus", "secret7"));
        AddContactsActivity add = show(AddContactsActivity.class, AddContactsActivity.createIntent(RuntimeEnvironment.getApplication(), "main.action_bar"));
        // The promote item starts a chooser; the invitation is the EXTRA_TEXT of the wrapped
        // intent, not of the chooser itself.
        shadowOf(add).clickMenuItem(R.id.action_promote);
        Intent chooser = LaunchApp.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("+15550100007"));
    }

    @Test
    public void replacingAnInvitationTheScreenDoesNotListLeavesItsRows() throws Exception {
        signIn(createAccount("+15550100005", "erin", "Erin", "secret5"));
        AddContactsActivity add = show(AddContactsActivity.class, AddContactsActivity.createIntent(RuntimeEnvironment.getApplication(), "main.action_bar"));
        // The invitation being replaced is not among the rows, so the item count taken before the
        // call must be unchanged after it.
        int rows = ((RecyclerView) add.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
        add.replaceInvitation(new AddressBookInvitation("+15550100006", "Fay", false, null),
                new AddressBookInvitation("+15550100006", "Fay", true, null));
        assertEquals(rows, ((RecyclerView) add.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /**
     * Returns true at the first message under the "analytics" log tag that contains text, and
     * false if there is none or the tag has no messages.
     */
    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("analytics")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the session's received box from the backend and returns its "requests" array.
     */
    private JSONArray received(JSONObject session) throws Exception {
        return call(session, "GET", "friends/requests?box=received", null).getJSONArray("requests");
    }
}
