package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

import co.s12e.one.v2.features.Search.ContactItemPresenter;

/**
 * The binding of res/layout/listitem_search_contact.xml (written by hand; generated in a real build): variable
 * viewModel (ContactItemPresenter).
 */
public class ContactItemBinding extends SearchRowBinding<ContactItemPresenter> {

    public ContactItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
