package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

import co.s12e.one.v2.features.Search.TitleItemPresenter;

/**
 * The binding of res/layout/listitem_search_title.xml (written by hand; generated in a real build): variable
 * viewModel (TitleItemPresenter).
 */
public class TitleItemBinding extends SearchRowBinding<TitleItemPresenter> {

    public TitleItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
