package co.s12e.one.v2.features.Profile;

import android.app.Activity;
import android.content.Intent;
import android.databinding.BaseObservable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.tasks.ProfileUpdateRequest;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.view.activity.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * Edits the user's own profile: the name typed and an avatar picked from the gallery are sent to
 * the backend on save; the screen goes back once the backend stored them.
 */
public class ProfileEditPresenter extends BaseObservable {
    static final int REQUEST_PICK_AVATAR = 251;

    private final BaseActivity activity;
    private final MyProfileEditFragment fragment;
    private final User user;
    private String name;
    private String avatar;

    public ProfileEditPresenter(BaseActivity activity, User user, MyProfileEditFragment fragment) {
        this.activity = activity;
        this.user = user;
        this.fragment = fragment;
        name = user == null ? "" : user.name;
        avatar = user == null ? null : user.avatar;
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

    /** Picks a new avatar from the gallery. */
    public void onAvatarClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, REQUEST_PICK_AVATAR);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_AVATAR && resultCode == Activity.RESULT_OK && data != null) {
            Uri picked = data.getData();
            if (picked != null) {
                avatar = picked.toString();
                notifyChange();
            }
        }
    }

    /** Sends what changed; nothing to send goes back at once. */
    public void onSaveClick(View view) {
        String newName = name == null ? "" : name.trim();
        if (newName.length() == 0) {
            Toast.makeText(activity, R.string.t_name_required, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean nameChanged = user == null || !TextUtils.equals(newName, user.name);
        boolean avatarChanged = user == null || !TextUtils.equals(avatar, user.avatar);
        if (!nameChanged && !avatarChanged) {
            activity.onBackPressed();
            return;
        }
        activity.showProgressDialog(R.string.t_updating);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        App.getInstance().getRequestQueue().enqueue(new ProfileUpdateRequest(nameChanged ? newName : null,
                avatarChanged ? avatar : null));
    }

    public void onEventMainThread(ProfileUpdateRequest.Result result) {
        EventBus.getDefault().unregister(this);
        activity.dismissProgressDialog();
        if (result.isSuccess()) {
            activity.onBackPressed();
        } else {
            Toast.makeText(activity, TextUtils.isEmpty(result.message) ? activity.getString(R.string.t_send_failed)
                    : result.message, Toast.LENGTH_SHORT).show();
        }
    }
}
