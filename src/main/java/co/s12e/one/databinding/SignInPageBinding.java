/*
 * Holds the sign-in page's inputs and buttons and keeps countryCodeText in step with a
 * SignInViewModel. setViewModel moves one stored callback from the old model to the new one, so
 * any property change reruns apply. Unlike its ViewsOnlyBinding base, setVariable accepts
 * BR.viewModel, so the generic binding API can also set the model.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.BR;
import co.s12e.one.R;
import co.s12e.one.v2.features.Authorization.SignIn.SignInViewModel;
import co.s12e.one.v2.widgets.AuthorizeButton;

/**
 * The binding of res/layout/sign_in_page.xml (written by hand; generated in a real build). The
 * variable viewModel gives the dial code shown in countryCodeText.
 */
public class SignInPageBinding extends ViewsOnlyBinding {
    public final EditText phoneInput;
    public final EditText passwordInput;
    public final View signUpButton;
    public final View forgotPasswordButton;
    public final View countryPicker;
    public final AuthorizeButton signInButton;
    public final TextView countryCodeText;
    private SignInViewModel viewModel;
    /**
     * A single instance is kept so it can be removed from the same model it was added to.
     */
    private final Observable.OnPropertyChangedCallback onChange = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            apply();
        }
    };

    public SignInPageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        phoneInput = root.findViewById(R.id.phone_input);
        passwordInput = root.findViewById(R.id.password_input);
        signUpButton = root.findViewById(R.id.sign_up_button);
        forgotPasswordButton = root.findViewById(R.id.forgot_password_button);
        countryPicker = root.findViewById(R.id.country_picker);
        signInButton = root.findViewById(R.id.sign_in_button);
        countryCodeText = root.findViewById(R.id.country_code_text);
    }

    public SignInViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(SignInViewModel viewModel) {
        // Unregistering first stops a replaced model from still rewriting this page's country
        // code.
        if (this.viewModel != null) {
            this.viewModel.removeOnPropertyChangedCallback(onChange);
        }
        this.viewModel = viewModel;
        if (viewModel != null) {
            viewModel.addOnPropertyChangedCallback(onChange);
        }
        // Applied at once so the text matches the new model right away.
        apply();
    }

    private void apply() {
        // A null model writes an empty string rather than null.
        countryCodeText.setText(viewModel == null ? "" : viewModel.getCountryCode());
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false, telling the data-binding API that this binding has no such
        // variable. A value under BR.viewModel that is not a SignInViewModel throws
        // ClassCastException.
        if (variableId == BR.viewModel) {
            setViewModel((SignInViewModel) variable);
            return true;
        }
        return false;
    }
}
