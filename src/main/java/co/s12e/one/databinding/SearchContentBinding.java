/*
 * Holds the search screen's toolbar, result list and inner root layout, each found by id, plus a
 * SearchPresenter variable. As a ViewsOnlyBinding it binds nothing. setPresenter only stores the
 * presenter for getPresenter and causes no view update.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.v2.features.Search.SearchPresenter;

/**
 * The binding of res/layout/activity_search_content.xml (written by hand; generated in a real
 * build): variable presenter (SearchPresenter), which no view reads.
 */
public class SearchContentBinding extends ViewsOnlyBinding {
    public final Toolbar toolbar;
    public final RecyclerView recyclerView;
    /**
     * This is the child with id root; it can differ from the View passed to the constructor, which
     * is what getRoot() returns.
     */
    public final ViewGroup root;

    private SearchPresenter presenter;

    public SearchContentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        toolbar = root.findViewById(R.id.toolbar);
        recyclerView = root.findViewById(R.id.recycler_view);
        // The this prefix is required here because the constructor parameter root hides this
        // field.
        this.root = root.findViewById(R.id.root);
    }

    public SearchPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(SearchPresenter presenter) {
        this.presenter = presenter;
    }
}
