/*
 * Shows the dial code of a PhoneInputViewModel in countryCodeText and exposes the page's other
 * views as fields. It manages its own property callback rather than using ObservingBinding:
 * setViewModel moves the callback from the old model to the new one and then applies, and
 * setVariable routes BR.viewModel to setViewModel.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.BR;
import co.s12e.one.R;
import co.s12e.one.v2.features.Authorization.SignIn.PhoneInputViewModel;
import co.s12e.one.v2.widgets.AuthorizeButton;

/**
 * The binding of res/layout/reset_password_set_phone_page.xml (written by hand; generated in a
 * real build). The variable viewModel gives the dial code shown in countryCodeText.
 */
public class ResetPasswordSetPhoneBinding extends ViewsOnlyBinding {
    public final EditText phoneInput;
    public final AuthorizeButton continueButton;
    public final View backButton;
    public final View countryPicker;
    public final TextView countryCodeText;
    private PhoneInputViewModel viewModel;
    /**
     * Any property change, whatever its id, rereads the country code.
     */
    private final Observable.OnPropertyChangedCallback onChange = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            apply();
        }
    };

    public ResetPasswordSetPhoneBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        phoneInput = root.findViewById(R.id.phone_input);
        continueButton = root.findViewById(R.id.continue_button);
        backButton = root.findViewById(R.id.back_button);
        countryPicker = root.findViewById(R.id.country_picker);
        countryCodeText = root.findViewById(R.id.country_code_text);
    }

    public PhoneInputViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(PhoneInputViewModel viewModel) {
        // Removing the callback from the previous model first stops that model from overwriting
        // the text after a swap.
        if (this.viewModel != null) {
            this.viewModel.removeOnPropertyChangedCallback(onChange);
        }
        this.viewModel = viewModel;
        if (viewModel != null) {
            viewModel.addOnPropertyChangedCallback(onChange);
        }
        apply();
    }

    private void apply() {
        // With no model, the text is emptied rather than left at the last code.
        countryCodeText.setText(viewModel == null ? "" : viewModel.getCountryCode());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only BR.viewModel is accepted, and a value of another type fails the cast. Every other
        // id returns false, so the caller knows nothing was bound.
        if (variableId == BR.viewModel) {
            setViewModel((PhoneInputViewModel) variable);
            return true;
        }
        return false;
    }
}
