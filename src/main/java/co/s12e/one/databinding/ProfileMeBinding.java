/*
 * Shows a ProfilePresenter's name and avatar and forwards taps on two buttons: the edit button
 * goes to onEditClick and placeholderButton goes to onAddContactsClick. The click listeners are
 * set once and read the presenter field when tapped. Each change the presenter reports reapplies
 * the name and avatar on the main thread.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.Profile.ProfilePresenter;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.SESimpleDraweeView;

/**
 * The binding of res/layout/fragment_profile_me.xml (written by hand; generated in a real build):
 * variable presenter (ProfilePresenter); the user's avatar and name, edit and add-friends buttons.
 */
public class ProfileMeBinding extends ObservingBinding {
    public final SESimpleDraweeView avatarView;
    public final TextView nameText;
    public final TextView editButton;
    public final TextView placeholderButton;

    private ProfilePresenter presenter;

    public ProfileMeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        avatarView = root.findViewById(R.id.avatar_view);
        nameText = root.findViewById(R.id.name_text);
        editButton = root.findViewById(R.id.edit_button);
        placeholderButton = root.findViewById(R.id.placeholder_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onEditClick(v);
                }
            }
        });
        // Taps here go to onAddContactsClick. With no presenter set, they are ignored.
        placeholderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onAddContactsClick(v);
                }
            }
        });
    }

    public ProfilePresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(ProfilePresenter presenter) {
        this.presenter = presenter;
        // observe moves the property callback from the previous presenter to this one and applies
        // it at once. A null presenter subscribes to nothing and leaves the last name and avatar
        // on screen.
        observe(presenter);
    }

    @Override
    protected void applyVariables() {
        if (presenter == null) {
            return;
        }
        nameText.setText(presenter.getName());
        ImageLoader.loadAvatar(avatarView, presenter.getAvatar(), presenter.getName());
    }
}
