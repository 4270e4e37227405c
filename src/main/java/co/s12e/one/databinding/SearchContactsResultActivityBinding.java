package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.s12e.one.R;

/**
 * The binding of res/layout/search_contacts_result_activity.xml (written by hand; generated in a real build).
 */
public class SearchContactsResultActivityBinding extends ViewsOnlyBinding {
    public final RecyclerView recyclerView;

    public SearchContactsResultActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        recyclerView = root.findViewById(R.id.recycler_view);
    }
}
