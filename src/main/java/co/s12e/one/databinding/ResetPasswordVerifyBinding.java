/*
 * Reflects a VerifyCodeViewModel's countdown and received code on the verification page.
 * setViewModel swaps its own property callback from the old model to the new one and applies
 * everything with BR._all. Later changes apply only what their property id calls for. setVariable
 * routes BR.viewModel to setViewModel and returns false for other ids.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.BR;
import co.s12e.one.R;
import co.s12e.one.v2.features.Authorization.SignIn.VerifyCodeViewModel;
import co.s12e.one.v2.widgets.AuthorizeButton;

/**
 * The binding of res/layout/reset_password_verify_page.xml (written by hand; generated in a real
 * build). The variable viewModel shows the back button only after its countdown (counting in
 * count_down_text meanwhile) and puts the code from an SMS into codeInput.
 */
public class ResetPasswordVerifyBinding extends ViewsOnlyBinding {
    public final EditText codeInput;
    public final AuthorizeButton continueButton;
    public final View backButton;
    public final TextView countDownText;
    private VerifyCodeViewModel viewModel;
    private final Observable.OnPropertyChangedCallback onChange = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // The id is passed on so that a change to any property other than the code leaves the
            // input alone.
            apply(propertyId);
        }
    };

    public ResetPasswordVerifyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        codeInput = root.findViewById(R.id.code_input);
        continueButton = root.findViewById(R.id.continue_button);
        backButton = root.findViewById(R.id.back_button);
        countDownText = root.findViewById(R.id.count_down_text);
    }

    public VerifyCodeViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(VerifyCodeViewModel viewModel) {
        if (this.viewModel != null) {
            this.viewModel.removeOnPropertyChangedCallback(onChange);
        }
        this.viewModel = viewModel;
        if (viewModel != null) {
            viewModel.addOnPropertyChangedCallback(onChange);
        }
        apply(BR._all);
    }

    private void apply(int propertyId) {
        // A missing model counts as back visible, so without a model the back button shows and the
        // countdown text is empty.
        boolean backVisible = viewModel == null || viewModel.isBackVisible();
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // the countdown ends.
        backButton.setVisibility(backVisible ? View.VISIBLE : View.INVISIBLE);
        if (countDownText != null) {
            // Example: with the back button hidden and getSecondsLeft at 42, the text shows "42".
            // Once isBackVisible is true, the text is emptied.
            countDownText.setText(backVisible ? "" : String.valueOf(viewModel.getSecondsLeft()));
        }
        // An empty code is never written, so whatever the user typed stays while the model has no
        // code.
        if (viewModel != null && (propertyId == BR.code || propertyId == BR._all)
                && !TextUtils.isEmpty(viewModel.getCode())) {
            codeInput.setText(viewModel.getCode());
            // Moves the cursor to the end of the filled code, so further typing appends to it.
            codeInput.setSelection(codeInput.getText().length());
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.viewModel) {
            setViewModel((VerifyCodeViewModel) variable);
            return true;
        }
        return false;
    }
}
