/*
 * Finds the refresh layout, list and empty view of the inflated layout once, in the constructor,
 * and exposes them as final fields. No variable is bound, so callers fill and show these views
 * themselves.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;

/**
 * The binding of res/layout/note_activity.xml (written by hand; generated in a real build).
 */
public class NoteActivityBinding extends ViewsOnlyBinding {
    public final SwipeRefreshLayout refreshLayout;
    public final RecyclerView recyclerView;
    public final TextView emptyView;

    public NoteActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        refreshLayout = root.findViewById(R.id.refresh_layout);
        recyclerView = root.findViewById(R.id.recycler_view);
        emptyView = root.findViewById(R.id.empty_view);
    }
}
