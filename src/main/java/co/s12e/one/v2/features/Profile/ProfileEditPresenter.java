/*
 * The constructor copies the user's fields into editable fields. Setters, the date dialog and
 * onActivityResult change only those copies, and the User itself stays as the baseline.
 * onSaveClick compares the copies with the baseline and sends one UpdateProfileRequest carrying
 * only the changed values. It then registers on the EventBus, and the two event handlers end the
 * wait: they unregister and either go back or show a toast. The fragment starts the picker
 * activities, so it must forward its results to onActivityResult for a new avatar to show.
 */
package co.s12e.one.v2.features.Profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.databinding.BaseObservable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.utils.StorageManager;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;
import co.s12e.one.v2.features.Authorization.requests.UpdateProfileRequest;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.view.activity.BaseActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Edits the user's own profile: the name typed, an avatar taken with the camera or picked from the
 * gallery, the gender and the birthday are sent to the backend on save; the screen goes back once
 * the backend stored them.
 */
public class ProfileEditPresenter extends BaseObservable {
    /**
     * These request codes tell the results apart in onActivityResult, so they must stay distinct.
     */
    static final int REQUEST_TAKE_AVATAR = 250;
    static final int REQUEST_PICK_AVATAR = 251;

    private final BaseActivity activity;
    private final MyProfileEditFragment fragment;
    private final User user;
    private String name;
    private String avatar;
    private User.Gender gender;
    private String birthday;
    /**
     * Set when the camera starts and read back when the REQUEST_TAKE_AVATAR result arrives. Only
     * this object holds it.
     */
    private Uri photoUri;

    public ProfileEditPresenter(BaseActivity activity, User user, MyProfileEditFragment fragment) {
        this.activity = activity;
        this.user = user;
        this.fragment = fragment;
        name = user == null ? "" : user.name;
        avatar = user == null ? null : user.avatar;
        gender = user == null ? User.Gender.Unknown : user.gender;
        // A stored birthday of 0 counts as unset. SimpleDateFormat uses the device's default time
        // zone here, so the shown day depends on that zone.
        birthday = user == null || user.birthday == 0 ? null : format(user.birthday);
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time);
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

    public User.Gender getGender() {
        return gender;
    }

    public void setGender(User.Gender gender) {
        this.gender = gender;
    }

    /** "yyyy-MM-dd", or null while none is set. */
    public String getBirthday() {
        return birthday;
    }

    /** Picks a new avatar from the gallery. */
    public void onAvatarClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_PICK_AVATAR);
    }

    /** Takes a new avatar with the camera, into a file of the app's image folder. */
    public void onCameraClick(View view) {
        File photoFile = new File(StorageManager.getInstance().getImageDir(), "avatar" + System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared for the package, or getUriForFile
        // throws IllegalArgumentException.
        photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Lets the camera app write the photo to that URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fragment.startActivityForResult(intent, REQUEST_TAKE_AVATAR);
    }

    /** Asks for the birthday with a date picker. */
    public void onBirthdayClick(View view) {
        Calendar shown = Calendar.getInstance();
        // Shown when no birthday is set yet.
        shown.set(1990, Calendar.JANUARY, 1);
        if (birthday != null) {
            String[] parts = birthday.split("-");
            // For example, "1985-07-23" gives year 1985, month 6 (Calendar months start at 0) and
            // day 23.
            shown.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // The picker's month starts at 0, hence the +1. For example, year 1985, month 6,
                // day 3 gives "1985-07-03". notifyChange refreshes the bound views.
                birthday = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                notifyChange();
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick leaves the avatar as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TAKE_AVATAR && photoUri != null) {
            // The avatar becomes the local file-provider URI string, so onSaveClick sees it as
            // changed.
            avatar = photoUri.toString();
            notifyChange();
        } else if (requestCode == REQUEST_PICK_AVATAR && data != null && data.getData() != null) {
            avatar = data.getData().toString();
            notifyChange();
        }
    }

    /** Sends what changed; nothing to send goes back at once. */
    public void onSaveClick(View view) {
        // Trims the name first, so a name of only spaces is refused like an empty one and nothing
        // is sent.
        String newName = name == null ? "" : name.trim();
        if (newName.length() == 0) {
            Toast.makeText(activity, R.string.t_name_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // With no user, name, avatar and gender all count as changed. The birthday counts only
        // once a date was picked.
        boolean nameChanged = user == null || !TextUtils.equals(newName, user.name);
        boolean avatarChanged = user == null || !TextUtils.equals(avatar, user.avatar);
        boolean genderChanged = user == null || gender != user.gender;
        // For example, if the user's birthday formats to "1990-01-01" and the same date is picked,
        // nothing changes. A null birthday never counts as a change.
        boolean birthdayChanged = birthday != null && (user == null || user.birthday == 0 || !birthday.equals(format(user.birthday)));
        if (!nameChanged && !avatarChanged && !genderChanged && !birthdayChanged) {
            activity.onBackPressed();
            return;
        }
        activity.showProgressDialog(R.string.t_updating);
        // Registering happens before enqueuing so the result cannot be missed. The guard prevents
        // a second registration on repeated taps, which EventBus would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Unchanged values are sent as null. A gender of Unknown is also sent as null even when it
        // changed. The last argument is always null.
        App.getInstance().getRequestQueue().enqueue(new UpdateProfileRequest(nameChanged ? newName : null,
                avatarChanged ? avatar : null, genderChanged && gender != User.Gender.Unknown ? gender.stringValue() : null,
                birthdayChanged ? birthday : null, null));
    }

    public void onEventMainThread(AuthResultEvent result) {
        // Only SET_PROFILE_SUCCESS ends the wait. Other actions leave the presenter registered and
        // the progress dialog up.
        if ("SET_PROFILE_SUCCESS".equals(result.getAction())) {
            EventBus.getDefault().unregister(this);
            activity.dismissProgressDialog();
            activity.onBackPressed();
        }
    }

    public void onEventMainThread(AuthErrorEvent error) {
        // Only INVALID_PROFILE is handled. The screen stays open so the user can retry, and the
        // toast shows the backend's message or falls back to t_send_failed.
        if ("INVALID_PROFILE".equals(error.getAction())) {
            EventBus.getDefault().unregister(this);
            activity.dismissProgressDialog();
            Toast.makeText(activity, TextUtils.isEmpty(error.getMessage()) ? activity.getString(R.string.t_send_failed)
                    : error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
