package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

import co.s12e.one.v2.features.Search.ContentItemPresenter;

/**
 * The binding of res/layout/listitem_search_content.xml (written by hand; generated in a real build): variable
 * viewModel (ContentItemPresenter).
 */
public class ContentItemBinding extends SearchRowBinding<ContentItemPresenter> {

    public ContentItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
