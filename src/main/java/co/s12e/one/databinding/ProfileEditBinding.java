/*
 * Binds the profile-editing form to a ProfileEditPresenter. User input flows out through listeners
 * set once in the constructor: typed names go to setName, gender choices to setGender, and taps on
 * the avatar, camera, birthday and save controls go to the matching presenter calls. Presenter
 * changes flow back through ObservingBinding, which runs applyVariables on the main thread to
 * refresh the name, avatar, gender and birthday. Writing a view fires its own listener, so
 * applyVariables writes the name and gender only when they differ from what the views already
 * show.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.Profile.ProfileEditPresenter;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.SESimpleDraweeView;

/**
 * The binding of res/layout/fragment_profile_edit.xml (written by hand; generated in a real
 * build): variable presenter (ProfileEditPresenter); the name input and the gender are bound both
 * ways, the avatar picks a picture, the camera button takes one, the birthday opens a date picker,
 * the save button sends.
 */
public class ProfileEditBinding extends ObservingBinding {
    public final SESimpleDraweeView avatarView;
    public final EditText nameInput;
    public final Button saveButton;
    public final TextView cameraButton;
    public final RadioGroup genderGroup;
    public final TextView birthdayText;

    private ProfileEditPresenter presenter;

    public ProfileEditBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        avatarView = root.findViewById(R.id.avatar_view);
        nameInput = root.findViewById(R.id.name_input);
        saveButton = root.findViewById(R.id.save_button);
        cameraButton = root.findViewById(R.id.camera_button);
        genderGroup = root.findViewById(R.id.gender_group);
        birthdayText = root.findViewById(R.id.birthday_text);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onCameraClick(v);
                }
            }
        });
        birthdayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onBirthdayClick(v);
                }
            }
        });
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group is cleared, including by clearCheck in
                // applyVariables, and that is not reported as a gender. Any other id that is not
                // gender_male maps to Female.
                if (presenter != null && checkedId != -1) {
                    presenter.setGender(checkedId == R.id.gender_male ? User.Gender.Male : User.Gender.Female);
                }
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onAvatarClick(v);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onSaveClick(v);
                }
            }
        });
        // Only afterTextChanged reports. It runs after every edit and after setText, so the
        // presenter receives the whole text each time.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (presenter != null) {
                    presenter.setName(s.toString());
                }
            }
        });
    }

    public ProfileEditPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(ProfileEditPresenter presenter) {
        this.presenter = presenter;
        // Subscribes to this presenter in place of the last one and fills the form from it at
        // once.
        observe(presenter);
    }

    @Override
    protected void applyVariables() {
        if (presenter == null) {
            return;
        }
        // setText would re-fire the watcher and reset the cursor, so a rebind caused by the user's
        // own typing leaves text that already matches untouched.
        if (!TextUtils.equals(nameInput.getText(), presenter.getName())) {
            nameInput.setText(presenter.getName());
        }
        ImageLoader.loadAvatar(avatarView, presenter.getAvatar(), presenter.getName());
        // Example: Male gives gender_male, Female gives gender_female, and any other value, null
        // included, gives -1, which clears the group.
        int gender = presenter.getGender() == User.Gender.Male ? R.id.gender_male
                : presenter.getGender() == User.Gender.Female ? R.id.gender_female : -1;
        // check and clearCheck fire the group listener, so skipping an id that already matches
        // avoids calling setGender with the value the presenter already holds.
        if (genderGroup.getCheckedRadioButtonId() != gender) {
            if (gender == -1) {
                genderGroup.clearCheck();
            } else {
                genderGroup.check(gender);
            }
        }
        birthdayText.setText(presenter.getBirthday());
    }
}
