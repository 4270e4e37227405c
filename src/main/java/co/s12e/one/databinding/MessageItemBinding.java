package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

import co.s12e.one.v2.features.Search.MessageItemPresenter;

/**
 * The binding of res/layout/listitem_search_message.xml (written by hand; generated in a real build): variable
 * viewModel (MessageItemPresenter).
 */
public class MessageItemBinding extends SearchRowBinding<MessageItemPresenter> {

    public MessageItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
