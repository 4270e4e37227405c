/*
 * Tests the profile screen opened by user id: editing and saving one's own profile, deleting a
 * friend from the friend's profile, and reopening the birthday picker. Each test makes its own
 * accounts on the backend, signs one in and builds ProfileInfoActivity with createUserIdIntent. It
 * then clicks through its buttons, menu and dialogs and checks both the views and the backend's
 * stored copy. Dialogs are reached with ShadowDialog.getLatestDialog, so each one is read right
 * after the click that opens it.
 */
package co.s12e.one.v2.features.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.BackendTest;
import co.s12e.one.R;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.tasks.FriendRequestAction;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.network.FetchFriendsRequest;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The own profile and other users' profiles. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends BackendTest {

    @Test
    public void editedProfileIsSavedAndShown() throws Exception {
        final JSONObject me = createAccount("+15550100021", "jill", "Jill", "secret21");
        signIn(me);
        // as the main screen's "my profile" opens it
        final ProfileInfoActivity profile = show(ProfileInfoActivity.class,
                ProfileInfoActivity.createUserIdIntent(RuntimeEnvironment.getApplication(), me.getString("uid")));
        shadowOf(profile).setIsTaskRoot(false); // it opens over the main screen
        profile.findViewById(R.id.edit_button).performClick();
        // The edit page replaces the profile view, so name_input is found only once it is shown.
        waitUntil("the edit page", () -> profile.findViewById(R.id.name_input) != null);
        ((EditText) profile.findViewById(R.id.name_input)).setText("Jill Hill");
        profile.findViewById(R.id.camera_button).performClick();
        // The camera is started for a result; its EXTRA_OUTPUT uri is where the screen expects the
        // photo, and the last check compares it with the saved avatar.
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // RESULT_OK with null data, since the photo is taken to be at the output uri rather than
        // in the result.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        profile.findViewById(R.id.gender_female).performClick();
        profile.findViewById(R.id.birthday_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May and the field must read 1991-05-20.
        picker.updateDate(1991, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the dialog's OK button posted before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1991-05-20", ((TextView) profile.findViewById(R.id.birthday_text)).getText().toString());
        profile.findViewById(R.id.save_button).performClick();
        // edit_button comes back only when the screen has returned from the edit page to the
        // profile view.
        waitUntil("the own profile again", () -> profile.findViewById(R.id.edit_button) != null);
        waitUntil("the new name shows", () -> "Jill Hill".equals(((TextView) profile.findViewById(R.id.name_text)).getText().toString()));
        assertEquals("Jill Hill", profile.getTitle().toString());
        // An empty update is posted to read back the user the backend stored.
        JSONObject saved = call(me, "POST", "account/profile", new JSONObject()).getJSONObject("user");
        assertEquals("Jill Hill", saved.getString("name"));
        assertEquals("female", saved.getString("gender"));
        assertEquals("1991-05-20", saved.getString("birth"));
        // The saved avatar must be the very uri the camera intent was given.
        assertEquals(camera.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(), saved.getString("avatar"));
    }

    @Test
    public void friendDeletedFromTheProfileIsNoFriendAnyMore() throws Exception {
        final JSONObject quinn = createAccount("+15550100022", "quinn", "Quinn", "secret22");
        final JSONObject rose = createAccount("+15550100023", "rose", "Rose", "secret23");
        // Quinn's request is made on the backend only; Rose's device learns of it through
        // FetchFriendsRequest.
        call(quinn, "POST", "friends/requests", new JSONObject().put("to", rose.getString("uid")));
        signIn(rose);
        App.getInstance().getRequestQueue().enqueue(new FetchFriendsRequest());
        // The wait ends once exactly one received request is stored on the device.
        waitUntil("the request", () -> FriendRequestRepository.getInstance().getCount(FriendRequest.STATE_REQUEST_RECEIVED) == 1);
        // The accept goes through the app's request queue with the stored request's id, as on the
        // device.
        App.getInstance().getRequestQueue().enqueue(new FriendRequestAction(
                FriendRequestRepository.getInstance().getRequests(FriendRequest.STATE_REQUEST_RECEIVED).get(0).id, FriendRequestAction.Action.Accept));
        waitUntil("friends", () -> FriendRequestRepository.getInstance().isFriend(quinn.getString("uid")));

        ProfileInfoActivity profile = show(ProfileInfoActivity.class,
                ProfileInfoActivity.createUserIdIntent(RuntimeEnvironment.getApplication(), quinn.getString("uid")));
        // The delete entry asks first; its confirm dialog's positive button does the delete.
        shadowOf(profile).clickMenuItem(R.id.action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The profile screen must close once the friend is gone.
        waitUntil("the profile is left", profile::isFinishing);
        assertFalse(FriendRequestRepository.getInstance().isFriend(quinn.getString("uid")));
        // The backend's friends list for Rose must be empty as well as the device's store.
        assertEquals(0, call(rose, "GET", "friends", null).getJSONArray("friends").length());
    }

    @Test
    public void theBirthdayPickerOpensAgainAtTheDateJustPicked() throws Exception {
        final JSONObject me = createAccount("+15550100024", "kim", "Kim", "secret24");
        signIn(me);
        final ProfileInfoActivity profile = show(ProfileInfoActivity.class,
                ProfileInfoActivity.createUserIdIntent(RuntimeEnvironment.getApplication(), me.getString("uid")));
        profile.findViewById(R.id.edit_button).performClick();
        waitUntil("the edit page", () -> profile.findViewById(R.id.name_input) != null);
        profile.findViewById(R.id.birthday_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date is picked through the dialog's OK, as in the edit test, before the picker is
        // opened again.
        picker.updateDate(1991, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.birthday_text).performClick();
        DatePicker again = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // getMonth is zero-based, so the reopened picker must read month 4, not the field's 05.
        assertEquals("1991-4-20", again.getYear() + "-" + again.getMonth() + "-" + again.getDayOfMonth());
    }
}
