/*
 * Gives the image search screen typed access to its results GridView and empty-state text, each
 * found once by id when constructed, with no variables or listeners of its own.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import co.s12e.one.R;

/**
 * The binding of res/layout/fragment_search_image.xml (written by hand; generated in a real build).
 */
public class FragmentSearchImageBinding extends ViewsOnlyBinding {
    public final GridView gridView;
    public final TextView emptyView;

    public FragmentSearchImageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        gridView = root.findViewById(R.id.grid_view);
        emptyView = root.findViewById(R.id.empty_view);
    }
}
