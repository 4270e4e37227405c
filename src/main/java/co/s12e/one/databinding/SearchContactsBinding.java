/*
 * Binds the search-contacts screen's single text view to a SearchContactsViewModel. setViewModel
 * stores the model and passes its message observable to the inherited observe. applyVariables
 * copies the current value of message into messageText, or sets null text when no model is set.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.AddContacts.SearchContactsViewModel;

/**
 * The binding of res/layout/search_contacts_activity.xml (written by hand; generated in a real build): variable viewModel (SearchContactsViewModel); the message follows viewModel.message.
 */
public class SearchContactsBinding extends ObservingBinding {
    public final TextView messageText;

    private SearchContactsViewModel viewModel;

    public SearchContactsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        messageText = root.findViewById(R.id.message_text);
    }

    public SearchContactsViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(SearchContactsViewModel viewModel) {
        this.viewModel = viewModel;
        // A null model hands observe null instead of reading message, since that field read would
        // throw NullPointerException.
        observe(viewModel == null ? null : viewModel.message);
    }

    @Override
    protected void applyVariables() {
        messageText.setText(viewModel == null ? null : viewModel.message.get());
    }
}
