/*
 * Binds a contact-list section header, whose root view is itself the TextView, to the title
 * observable of a SectionHeaderViewModel. setViewModel passes that observable to observe.
 * applyVariables writes the observable's current value, or null when no model is set.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.v2.features.ContactList.SectionHeaderViewModel;

/**
 * The binding of res/layout/contact_list_section_header_item.xml (written by hand; generated in a
 * real build): variable viewModel (SectionHeaderViewModel); the text follows viewModel.title.
 */
public class SectionHeaderBinding extends ObservingBinding {
    public final TextView titleText;

    private SectionHeaderViewModel viewModel;

    public SectionHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // The cast throws ClassCastException if the layout's root view is not a TextView.
        titleText = (TextView) root;
    }

    public SectionHeaderViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(SectionHeaderViewModel viewModel) {
        this.viewModel = viewModel;
        observe(viewModel == null ? null : viewModel.title);
    }

    @Override
    protected void applyVariables() {
        titleText.setText(viewModel == null ? null : viewModel.title.get());
    }
}
