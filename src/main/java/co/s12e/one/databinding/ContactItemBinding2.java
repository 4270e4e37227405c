/*
 * Binds one contact list row to a ContactItemViewModel. setViewModel stores the model and hands it
 * to the base class's observe. applyVariables shows the model's name and loads its avatar through
 * ImageLoader. A tap anywhere on the root view is forwarded to the model's onClick with the tapped
 * view.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.ContactList.ContactItemViewModel;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.feed.util.ImageLoader;

/**
 * The binding of res/layout/contact_list_item.xml (written by hand; generated in a real build):
 * variable viewModel (ContactItemViewModel); a tap on the row opens the friend.
 */
public class ContactItemBinding2 extends ObservingBinding {
    public final SESimpleDraweeView avatarView;
    public final TextView nameText;

    private ContactItemViewModel viewModel;

    public ContactItemBinding2(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        avatarView = root.findViewById(R.id.avatar_view);
        nameText = root.findViewById(R.id.name_text);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at tap time, so rebinding the row needs no new listener; taps
                // with no model are ignored.
                if (viewModel != null) {
                    viewModel.onClick(v);
                }
            }
        });
    }

    public ContactItemViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(ContactItemViewModel viewModel) {
        this.viewModel = viewModel;
        observe(viewModel);
    }

    @Override
    protected void applyVariables() {
        // With no model, the name and avatar keep their previous contents.
        if (viewModel == null) {
            return;
        }
        nameText.setText(viewModel.getName());
        ImageLoader.loadAvatar(avatarView, viewModel.getAvatar(), viewModel.getName());
    }
}
