/*
 * Shows a header title that follows the title field of a HeaderViewModel. Only that field is
 * observed, so other changes to the model do not refresh the row.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.AddContacts.HeaderViewModel;

/**
 * The binding of res/layout/recycler_view_header_item.xml (written by hand; generated in a real build): variable viewModel (HeaderViewModel); the title follows viewModel.title.
 */
public class RecyclerHeaderItemBinding extends ObservingBinding {
    public final TextView titleText;

    private HeaderViewModel viewModel;

    public RecyclerHeaderItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        titleText = root.findViewById(R.id.title_text);
    }

    public HeaderViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(HeaderViewModel viewModel) {
        this.viewModel = viewModel;
        // A null model passes a single null, which observe skips. The old subscription is dropped
        // and the rebind clears the title.
        observe(viewModel == null ? null : viewModel.title);
    }

    @Override
    protected void applyVariables() {
        titleText.setText(viewModel == null ? null : viewModel.title.get());
    }
}
