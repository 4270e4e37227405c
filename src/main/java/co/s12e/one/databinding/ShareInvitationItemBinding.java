/*
 * Binds one share-target tile to a ShareTargetCard, showing the card's label and icon and sending
 * taps to the card's onClick. setViewModel passes the card to observe. applyVariables builds both
 * label and icon from the root view's Context and does nothing when no card is set.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.viewmodel.ShareTargetCard;

/**
 * The binding of res/layout/share_invitation_item.xml (written by hand; generated in a real build): variable viewModel (ShareTargetCard); the target's icon and label, a tap opens it.
 */
public class ShareInvitationItemBinding extends ObservingBinding {
    public final ImageView iconView;
    public final TextView nameText;

    private ShareTargetCard viewModel;

    public ShareInvitationItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        iconView = root.findViewById(R.id.icon_view);
        nameText = root.findViewById(R.id.name_text);
        // The card is read at tap time, so the listener stays correct after a recycled tile
        // receives a new card.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onClick(v);
                }
            }
        });
    }

    public ShareTargetCard getViewModel() {
        return viewModel;
    }

    public void setViewModel(ShareTargetCard viewModel) {
        this.viewModel = viewModel;
        observe(viewModel);
    }

    @Override
    protected void applyVariables() {
        if (viewModel == null) {
            return;
        }
        // The card needs a Context to produce its label and drawable, and the root view's Context
        // is the one at hand.
        nameText.setText(viewModel.getLabel(getRoot().getContext()));
        iconView.setImageDrawable(viewModel.getIcon(getRoot().getContext()));
    }
}
