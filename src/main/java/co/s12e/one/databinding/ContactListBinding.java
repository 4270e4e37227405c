/*
 * Gives the contact list screen typed access to its RecyclerView, the placeholder layout and the
 * placeholder's button, each found once by id. It holds no variables and sets no listeners, so
 * showing and hiding them is up to the caller.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.s12e.one.R;

/**
 * The binding of res/layout/contact_list_activity.xml (written by hand; generated in a real build).
 */
public class ContactListBinding extends ViewsOnlyBinding {
    public final RecyclerView recyclerView;
    public final LinearLayout placeholder;
    public final TextView placeholderButton;

    public ContactListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        recyclerView = root.findViewById(R.id.recycler_view);
        placeholder = root.findViewById(R.id.placeholder);
        placeholderButton = root.findViewById(R.id.placeholder_button);
    }
}
