/*
 * Gives the GIF search screen typed access to its results RecyclerView and the empty-state text,
 * each found once by id in the constructor; it holds no variables and attaches no listeners.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;

/**
 * The binding of res/layout/fragment_search_gif.xml (written by hand; generated in a real build).
 */
public class FragmentSearchGifBinding extends ViewsOnlyBinding {
    public final RecyclerView recyclerView;
    public final TextView emptyView;

    public FragmentSearchGifBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        recyclerView = root.findViewById(R.id.recycler_view);
        emptyView = root.findViewById(R.id.empty_view);
    }
}
