/*
 * Shows a ProfilePresenter's name and avatar, with a friend-request button whose taps go to
 * onRequestClick. Each change the presenter reports reruns applyVariables on the main thread,
 * which rereads every value. The button therefore tracks isFriend and isRequestSent as they
 * change.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.Profile.ProfilePresenter;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.SESimpleDraweeView;

/**
 * The binding of res/layout/fragment_profile_other.xml (written by hand; generated in a real
 * build): variable presenter (ProfilePresenter); avatar, name and the friend request button,
 * hidden for friends and off once a request was sent.
 */
public class ProfileOtherBinding extends ObservingBinding {
    public final SESimpleDraweeView avatarView;
    public final TextView nameText;
    public final Button requestButton;

    private ProfilePresenter presenter;

    public ProfileOtherBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        avatarView = root.findViewById(R.id.avatar_view);
        nameText = root.findViewById(R.id.name_text);
        requestButton = root.findViewById(R.id.request_button);
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onRequestClick(v);
                }
            }
        });
    }

    public ProfilePresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(ProfilePresenter presenter) {
        this.presenter = presenter;
        observe(presenter);
    }

    @Override
    protected void applyVariables() {
        if (presenter == null) {
            return;
        }
        nameText.setText(presenter.getName());
        ImageLoader.loadAvatar(avatarView, presenter.getAvatar(), presenter.getName());
        // GONE takes the button out of the layout for friends. Its enabled state and text are
        // still set below, so they are already correct if isFriend later turns false.
        requestButton.setVisibility(presenter.isFriend() ? View.GONE : View.VISIBLE);
        boolean sent = presenter.isRequestSent();
        requestButton.setEnabled(!sent);
        // Example: with no friendship and no request sent, the button is visible, enabled and
        // reads t_request_friend. Once isRequestSent is true and reported, the button stays
        // visible but is disabled and reads t_request_sent.
        requestButton.setText(sent ? R.string.t_request_sent : R.string.t_request_friend);
    }
}
