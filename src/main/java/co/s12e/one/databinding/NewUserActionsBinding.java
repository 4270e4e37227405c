package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.s12e.one.R;

/**
 * The binding of res/layout/new_user_actions_activity.xml (written by hand; generated in a real build).
 */
public class NewUserActionsBinding extends ViewsOnlyBinding {
    public final RecyclerView invitationList;

    public NewUserActionsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        invitationList = root.findViewById(R.id.invitation_list);
    }
}
