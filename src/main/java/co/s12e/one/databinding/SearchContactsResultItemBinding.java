/*
 * Binds one row of the contact search results to a UserItemPresenter: the name, the avatar, and an
 * add button whose enabled state and label both come from canAdd. Both click listeners are set
 * once in the constructor and read the presenter field at tap time. setPresenter can therefore
 * swap a recycled row's presenter without registering listeners again. Taps that arrive while no
 * presenter is set are dropped.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.features.AddContacts.UserItemPresenter;

/**
 * The binding of res/layout/search_contacts_result_item.xml (written by hand; generated in a real build): variable presenter (UserItemPresenter); a tap opens the user, the add button sends a request.
 */
public class SearchContactsResultItemBinding extends ObservingBinding {
    public final SESimpleDraweeView avatarView;
    public final TextView nameText;
    public final Button addButton;

    private UserItemPresenter presenter;

    public SearchContactsResultItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        avatarView = root.findViewById(R.id.avatar_view);
        nameText = root.findViewById(R.id.name_text);
        addButton = root.findViewById(R.id.add_button);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onClick(v);
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onAddClick(v);
                }
            }
        });
    }

    public UserItemPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(UserItemPresenter presenter) {
        this.presenter = presenter;
        // observe is handed the presenter object itself rather than a single observable field of
        // it.
        observe(presenter);
    }

    @Override
    protected void applyVariables() {
        // With no presenter, the views keep whatever an earlier presenter wrote into them.
        if (presenter == null) {
            return;
        }
        nameText.setText(presenter.getName());
        ImageLoader.loadAvatar(avatarView, presenter.getAvatar(), presenter.getName());
        addButton.setEnabled(presenter.canAdd());
        // Label and state stay paired. When canAdd is true the button is tappable and reads
        // t_add_friend; when false it is disabled and reads t_request_sent.
        addButton.setText(presenter.canAdd() ? R.string.t_add_friend : R.string.t_request_sent);
    }
}
