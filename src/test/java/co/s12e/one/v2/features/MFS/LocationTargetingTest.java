/*
 * Drives the recipient picker's location filter under Robolectric with BackendTest's helpers.
 * Friends come in one of two ways: friend seeds them straight into UserStore and ContactStore, or
 * other accounts' phones make them on the backend. Then openPicker signs Ann in and waits for the
 * contact list to fill. The filter button either starts the map screen for a result, whose picked
 * ids are handed back to the picker to tick, or, with no friend's place known, shows the locked
 * dialog that leads to adding contacts.
 */
package co.s12e.one.v2.features.MFS;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import co.s12e.one.AppSettings;
import co.s12e.one.BackendTest;
import co.s12e.one.R;
import co.s12e.one.tasks.FriendRequestAction;
import co.s12e.one.tasks.SendFriendRequest;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;
import co.s12e.one.v2.ChatCreationIntents;
import co.s12e.one.v2.features.ChatCreation.CreateChatActivity;
import co.s12e.one.v2.features.MFS.LocationTargeting.LocationTargetingActivity;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.model.UserStore;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The recipient picker's location filter: the friends inside the map's bounds get ticked; locked with no places known. */
@RunWith(RobolectricTestRunner.class)
public class LocationTargetingTest extends BackendTest {

    /** A friend the device knows, with the place the friends list gave (latitude, longitude; none: null). */
    private static void friend(String id, String name, Double latitude, Double longitude) throws Exception {
        // Coordinates are added only when a latitude is given, so a null latitude leaves the
        // friend with no place and the longitude is then not read.
        JSONObject user = new JSONObject().put("id", id).put("name", name).put("gender", "female");
        if (latitude != null) {
            user.put("latitude", latitude).put("longitude", longitude);
        }
        // toBlocking().first() waits for each store's observable to emit, so the user and the app
        // contact both exist before the caller opens a screen.
        UserStore.addUser(UserStore.fromJson(user)).toBlocking().first();
        ContactStore.setupNewAppContact(id, null).toBlocking().first();
    }

    /** The recipient picker as the main page's new chat opens it on this account's phone, its contacts loaded. */
    private AppCompatActivity openPicker(JSONObject ann) throws Exception {
        // Signing in comes first since the picker loads the signed-in account's contacts.
        signIn(ann);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateChatActivity.getTutorialActivityClass());
        intent.setAction(ChatCreationIntents.ACTION_CREATE_CHAT);
        AppCompatActivity picker = (AppCompatActivity) show(CreateChatActivity.getTutorialActivityClass().asSubclass(Activity.class), intent);
        ListView list = picker.findViewById(R.id.mfs_list);
        // Returning only once the adapter has a row keeps the caller's clicks and checks off an
        // empty list.
        waitUntil("the contacts", () -> list.getAdapter().getCount() > 0);
        return picker;
    }

    @Test
    public void theMapReturnsExactlyTheFriendsInsideItsBoundsAndThePickerTicksThem() throws Exception {
        friend("bob", "Bob", 48.8566, 2.3522);     // Paris
        friend("cy", "Cy", 45.7640, 4.8357);       // Lyon
        friend("dee", "Dee", 35.6762, 139.6503);   // Tokyo
        friend("eve", "Eve", null, null);          // no place known
        AppSettings.getInstance().setLocationEnabled(true);
        AppCompatActivity picker = openPicker(createAccount("+14155550101", "ann", "Ann", "secret1"));
        picker.findViewById(R.id.mfs_location_filter).performClick();
        // The filter is expected to start the map for a result, which is how the picked ids later
        // come back through receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(LocationTargetingActivity.getTutorialClass().getName(), started.intent.getComponent().getClassName());

        // The map screen is built from the very intent the picker started, so it gets the same
        // extras.
        LocationTargetingActivity map = (LocationTargetingActivity) show(LocationTargetingActivity.getTutorialClass().asSubclass(Activity.class), started.intent);
        // The MapView is taken as the container's first child rather than by id.
        MapView view = (MapView) ((ViewGroup) map.findViewById(R.id.map_container)).getChildAt(0);
        // the user moves the map over France
        view.moveCamera(new LatLngBounds(new LatLng(45.0, 2.0), new LatLng(49.5, 5.0)));
        // Bounds from 45.0,2.0 to 49.5,5.0 hold Bob at 48.8566, 2.3522 and Cy at 45.7640, 4.8357
        // but not Dee at 139.65 east, and Eve has no place, so the button's texts must start with
        // a count of 2 once it enables.
        waitUntil("the count", () -> map.findViewById(R.id.result_container).isEnabled());
        assertTrue(texts(map.findViewById(R.id.result_container)).startsWith("2|"));
        map.findViewById(R.id.result_container).performClick();
        // Clicking the result finishes the map with the ids in return_result, Bob before Cy.
        assertTrue(map.isFinishing());
        Intent result = shadowOf(map).getResultIntent();
        assertArrayEquals(new String[]{"bob", "cy"}, result.getStringArrayExtra("return_result"));

        // The map's result code and intent are handed to the picker as if the map had returned;
        // that is what ticks the rows.
        shadowOf(picker).receiveResult(started.intent, shadowOf(map).getResultCode(), result);
        ListView list = picker.findViewById(R.id.mfs_list);
        java.util.List<String> ticked = new java.util.ArrayList<>();
        // Each checked row adds its Contact's id; a checked item that is no Contact adds the
        // string "null", which fails the comparison.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.isItemChecked(i)) {
                ticked.add(String.valueOf(list.getItemAtPosition(i) instanceof co.s12e.one.v2.model.Contact
                        ? ((co.s12e.one.v2.model.Contact) list.getItemAtPosition(i)).id : null));
            }
        }
        assertEquals(java.util.List.of("bob", "cy"), ticked);
        // The filter button's label must show the name the map returned in return_result_name.
        assertEquals(result.getStringExtra("return_result_name"),
                ((TextView) picker.findViewById(R.id.mfs_location_filter).findViewById(R.id.filter_text)).getText().toString());
    }

    @Test
    public void theFriendsPhonesHandTheirPlacesToTheBackendAndThePickerPassesThemToTheMap() throws Exception {
        // Ann's account is made first so each friend can send her a request by her uid.
        JSONObject ann = createAccount("+14155550101", "ann", "Ann", "secret1");
        String[] names = {"Bob", "Cyd"};
        double[] places = {48.8566, 2.3522, 45.764, 4.8357};
        for (int i = 0; i < names.length; i++) {
            // the friend's phone gets its network place, then asks Ann as a friend
            signIn(createAccount("+1415555020" + i, names[i].toLowerCase(), names[i], "secret2"));
            // Each friend's fix is read from places in pairs, index 2*i the latitude and 2*i+1 the
            // longitude, so Cyd at i = 1 gets 45.764, 4.8357.
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(places[2 * i]);
            fix.setLongitude(places[2 * i + 1]);
            // The broadcast is limited to the app's own package and carries the fix under
            // KEY_LOCATION_CHANGED; idling the looper lets the receiver run before the friend
            // request is sent.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("co.s12e.one.action.LOCATION_UPDATED")
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra(LocationManager.KEY_LOCATION_CHANGED, fix));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            new SendFriendRequest(ann.getString("uid"), null, null).execute();
        }
        // Ann's phone accepts both, as the add-contacts screen's card does
        signIn(ann);
        // Ann reads her received requests from the backend and accepts each, so both friends
        // become her contacts.
        JSONArray received = call(ann, "GET", "friends/requests?box=received", null).getJSONArray("requests");
        for (int i = 0; i < received.length(); i++) {
            new FriendRequestAction(received.getJSONObject(i).getString("id"), FriendRequestAction.Action.Accept).execute();
        }
        AppCompatActivity picker = openPicker(ann);
        picker.findViewById(R.id.mfs_location_filter).performClick();
        Intent map = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The map intent must carry every friend's coordinates as one flat array in the same order
        // as places, compared with zero tolerance.
        assertArrayEquals(places, map.getDoubleArrayExtra("coordinates"), 0);
    }

    @Test
    public void withNoFriendsPlaceKnownTheFilterIsLockedAndLeadsToAddContacts() throws Exception {
        // Eve is the only friend and has no place, so there are no coordinates to show.
        friend("eve", "Eve", null, null);
        AppCompatActivity picker = openPicker(createAccount("+14155550101", "ann", "Ann", "secret1"));
        picker.findViewById(R.id.mfs_location_filter).performClick();
        // Idling the main looper lets the dialog fragment be added before it is looked up by tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment teaser = picker.getSupportFragmentManager().findFragmentByTag("mfs_filter_locked");
        // The fragment's string form is the failure message, so a failure shows what was found
        // instead.
        assertTrue(String.valueOf(teaser), teaser instanceof MFSFilterLockedDialogFragment);
        // The locked dialog's add-more button must start AddContactsActivity for a result.
        teaser.getView().findViewById(R.id.add_more_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(AddContactsActivity.class.getName(), started.intent.getComponent().getClassName());
    }
}
