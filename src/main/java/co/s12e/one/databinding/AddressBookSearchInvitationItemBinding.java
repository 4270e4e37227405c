/*
 * Binds one address-book search row to an InvitationItemViewModel. The constructor finds the
 * avatar, name, phone and invite button, and forwards invite clicks to the current model.
 * setViewModel stores the model and passes it to the base class's observe. applyVariables then
 * copies the name, phone and avatar into the views and sets the button's enabled state and label
 * from isInvited.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.viewmodel.InvitationItemViewModel;

/**
 * The binding of res/layout/address_book_search_invitation_item.xml (written by hand; generated in a real build): variable viewModel (InvitationItemViewModel); the contact and its invite button.
 */
public class AddressBookSearchInvitationItemBinding extends ObservingBinding {
    public final SESimpleDraweeView avatarView;
    public final TextView nameText;
    public final TextView phoneText;
    public final Button inviteButton;

    private InvitationItemViewModel viewModel;

    public AddressBookSearchInvitationItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        avatarView = root.findViewById(R.id.avatar_view);
        nameText = root.findViewById(R.id.name_text);
        phoneText = root.findViewById(R.id.phone_text);
        inviteButton = root.findViewById(R.id.invite_button);
        // The listener is attached once and reads the field at click time, so a row rebound to
        // another model forwards to the new one. Taps made before any model is set are dropped.
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onInviteClick(v);
                }
            }
        });
    }

    public InvitationItemViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(InvitationItemViewModel viewModel) {
        this.viewModel = viewModel;
        observe(viewModel);
    }

    @Override
    protected void applyVariables() {
        // With no model, the views keep whatever they last showed.
        if (viewModel == null) {
            return;
        }
        nameText.setText(viewModel.getName());
        phoneText.setText(viewModel.getPhoneNumber());
        ImageLoader.loadAvatar(avatarView, viewModel.getAvatar(), viewModel.getName());
        // An invited contact gets a disabled button labelled t_invited; otherwise the button is
        // enabled and labelled t_invite.
        inviteButton.setEnabled(!viewModel.isInvited());
        inviteButton.setText(viewModel.isInvited() ? R.string.t_invited : R.string.t_invite);
    }
}
