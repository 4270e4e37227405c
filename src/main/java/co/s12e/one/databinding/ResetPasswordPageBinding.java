/*
 * Finds the password input, continue button and back button of the inflated page once, in the
 * constructor. No variable is bound, so callers read the input and attach click handling through
 * these public fields.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.widgets.AuthorizeButton;

/**
 * The binding of res/layout/reset_password_page.xml (written by hand; generated in a real build).
 */
public class ResetPasswordPageBinding extends ViewsOnlyBinding {
    public final EditText passwordInput;
    public final AuthorizeButton continueButton;
    public final TextView backButton;

    public ResetPasswordPageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        passwordInput = root.findViewById(R.id.password_input);
        continueButton = root.findViewById(R.id.continue_button);
        backButton = root.findViewById(R.id.back_button);
    }
}
