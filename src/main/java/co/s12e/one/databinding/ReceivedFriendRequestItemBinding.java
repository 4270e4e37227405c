/*
 * Binds one incoming-request row to a ReceivedRequestCard. Avatar and name taps go to
 * onProfileClick, the accept button goes to onAcceptClick and the ignore button goes to
 * onIgnoreClick. The listeners, set once in the constructor, read the current card when tapped.
 * Each change the card reports refreshes only the name and avatar.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.features.AddContacts.ReceivedRequestCard;

/**
 * The binding of res/layout/received_friend_request_item.xml (written by hand; generated in a real build): variable viewModel (ReceivedRequestCard); accept and later buttons.
 */
public class ReceivedFriendRequestItemBinding extends ObservingBinding {
    public final SESimpleDraweeView avatarView;
    public final TextView nameText;
    public final Button acceptButton;
    public final Button ignoreButton;

    private ReceivedRequestCard viewModel;

    public ReceivedFriendRequestItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        avatarView = root.findViewById(R.id.avatar_view);
        nameText = root.findViewById(R.id.name_text);
        acceptButton = root.findViewById(R.id.accept_button);
        ignoreButton = root.findViewById(R.id.ignore_button);
        // Shared by the avatar and the name, so a tap on either makes the same profile call.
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
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onAcceptClick(v);
                }
            }
        });
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.onIgnoreClick(v);
                }
            }
        });
    }

    public ReceivedRequestCard getViewModel() {
        return viewModel;
    }

    public void setViewModel(ReceivedRequestCard viewModel) {
        this.viewModel = viewModel;
        // Unsubscribes from the card shown before and subscribes to this one, so a row moved to
        // another card stops reacting to the old card's changes, then applies the new card.
        observe(viewModel);
    }

    @Override
    protected void applyVariables() {
        // With no card, the name and avatar keep what the previous card set.
        if (viewModel == null) {
            return;
        }
        // Neither button depends on the card's state; both stay as the layout defines them.
        nameText.setText(viewModel.getName());
        ImageLoader.loadAvatar(avatarView, viewModel.getAvatar(), viewModel.getName());
    }
}
