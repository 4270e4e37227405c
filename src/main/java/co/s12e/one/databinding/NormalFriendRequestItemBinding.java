/*
 * Binds one friend-suggestion row to a NormalRequestCard. Taps on the avatar or the name go to
 * onProfileClick, and taps on the add button go to onAddClick. Each change the card reports
 * rebinds the name, avatar and button. The listeners read the card field when tapped, so the ones
 * set in the constructor serve every card the row is later bound to.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.features.AddContacts.NormalRequestCard;

/**
 * The binding of res/layout/normal_friend_request_item.xml (written by hand; generated in a real build): variable viewModel (NormalRequestCard); the add button, off once a request was sent.
 */
public class NormalFriendRequestItemBinding extends ObservingBinding {
    public final SESimpleDraweeView avatarView;
    public final TextView nameText;
    public final Button addButton;

    private NormalRequestCard viewModel;

    public NormalFriendRequestItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        avatarView = root.findViewById(R.id.avatar_view);
        nameText = root.findViewById(R.id.name_text);
        addButton = root.findViewById(R.id.add_button);
        // One listener is shared by the avatar and the name, so a tap on either reports
        // onProfileClick.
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
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onAddClick(v);
                }
            }
        });
    }

    public NormalRequestCard getViewModel() {
        return viewModel;
    }

    public void setViewModel(NormalRequestCard viewModel) {
        this.viewModel = viewModel;
        // Moves the subscription off the previous card, so a row bound to another card stops
        // following the old one, then applies the new card.
        observe(viewModel);
    }

    @Override
    protected void applyVariables() {
        // A null card leaves the views as the last card set them.
        if (viewModel == null) {
            return;
        }
        nameText.setText(viewModel.getName());
        ImageLoader.loadAvatar(avatarView, viewModel.getAvatar(), viewModel.getName());
        // Example: isSent true gives a disabled button reading t_request_sent, and false gives an
        // enabled one reading t_add_friend.
        addButton.setEnabled(!viewModel.isSent());
        addButton.setText(viewModel.isSent() ? R.string.t_request_sent : R.string.t_add_friend);
    }
}
