/*
 * Binds one received invitation row to an InvitationCard. Tapping the avatar or the name calls
 * onProfileClick, and the two buttons call onAcceptClick and onDeclineClick. setViewModel stores
 * the card and passes it to the base class's observe, and applyVariables shows its name and loads
 * its avatar. getCard and setCard reach the same field, so both names always agree.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.features.AddContacts.InvitationCard;

/**
 * The binding of res/layout/invitation_item.xml (written by hand; generated in a real build): variable viewModel (InvitationCard), which some screens call card; accept and decline buttons.
 */
public class InvitationItemBinding extends ObservingBinding {
    public final SESimpleDraweeView avatarView;
    public final TextView nameText;
    public final Button inviteButton;
    public final Button declineButton;

    private InvitationCard viewModel;

    public InvitationItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        avatarView = root.findViewById(R.id.avatar_view);
        nameText = root.findViewById(R.id.name_text);
        inviteButton = root.findViewById(R.id.invite_button);
        declineButton = root.findViewById(R.id.decline_button);
        // One listener object is shared by the avatar and the name, so both taps behave
        // identically; it reads the field at click time.
        View.OnClickListener profile = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onProfileClick(v);
                }
            }
        };
        avatarView.setOnClickListener(profile);
        nameText.setOnClickListener(profile);
        // Despite its name, inviteButton accepts the invitation.
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onAcceptClick(v);
                }
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onDeclineClick(v);
                }
            }
        });
    }

    public InvitationCard getViewModel() {
        return viewModel;
    }

    public void setViewModel(InvitationCard viewModel) {
        this.viewModel = viewModel;
        observe(viewModel);
    }

    /** The same variable under the name the new-user screen uses. */
    public InvitationCard getCard() {
        return viewModel;
    }

    public void setCard(InvitationCard card) {
        // Goes through setViewModel, so observe is called whichever name is used to set the card.
        setViewModel(card);
    }

    @Override
    protected void applyVariables() {
        // With no card, the row keeps its old name and avatar.
        if (viewModel == null) {
            return;
        }
        nameText.setText(viewModel.getName());
        ImageLoader.loadAvatar(avatarView, viewModel.getAvatar(), viewModel.getName());
    }
}
