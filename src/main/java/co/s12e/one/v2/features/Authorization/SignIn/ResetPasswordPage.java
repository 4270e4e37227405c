/*
 * Last step of the phone-based password reset. The user types a new password, which is stored in
 * the shared AuthSession and sent with resetPassword. The page then reacts to events:
 * RESET_PASSWORD_SUCCESS shows SignInPage in the container, and SignInPage can prefill the stored
 * password; INVALID_RESET_PASSWORD shows a service error. The page adds itself to the host's
 * fragment list on create and removes itself on destroy, so back presses reach it.
 */
package co.s12e.one.v2.features.Authorization.SignIn;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.databinding.ResetPasswordPageBinding;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;

import java.util.HashMap;

/**
 * reset password by reset password phone token
 */
public class ResetPasswordPage extends BaseSignInFragment {
    private SignInActivity activity;
    private ResetPasswordPageBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
        // The cast requires the host to be a SignInActivity, whose navigator and fragments list
        // are used throughout the page.
        activity = (SignInActivity) getActivity();
        activity.fragments.add(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (ResetPasswordPageBinding) DataBindingUtil.inflate(inflater, R.layout.reset_password_page, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindEditText(binding.passwordInput);
        setHintText(binding.passwordInput, R.string.reset_password_hint);
        bindButton(binding.continueButton);
        bindSecondaryButton(binding.backButton);
        addTouchBlocker((ViewGroup) binding.getRoot());
        Analytics.getInstance().track("reset_password.new_password", null, false);
    }

    @Override
    public boolean isInputValid() {
        String password = binding.passwordInput.getText().toString();
        // Matches the whole string against 4 to 16 ASCII letters or digits: "abcd" and "Pass1234"
        // pass, while "abc" (3 characters) and "pass word" (contains a space) fail.
        return password.matches("^[0-9A-Za-z]{4,16}$");
    }

    @Override
    public void prefillFields() {
    }

    @Override
    public void onSecondaryAction() {
        super.onSecondaryAction();
        activity.fragmentNavigator.goBack();
        Analytics.getInstance().track("reset_password.new_password.back", null, true);
    }

    @Override
    public void submit() {
        super.submit();
        String password = binding.passwordInput.getText().toString();
        // Set before resetPassword is called, which takes no argument; SignInPage.prefillFields
        // also reads this field later.
        AuthSession.getInstance().password = password;
        AuthSession.getInstance().resetPassword();
        Analytics.getInstance().track("reset_password.new_password.continue", null, true);
    }

    // region event bus

    public void onEventMainThread(AuthResultEvent result) {
        if ("RESET_PASSWORD_SUCCESS".equals(result.getAction())) {
            activity.fragmentNavigator.show(SignInPage.class, null, R.id.fragment_container);
            finishSubmit();
            Analytics.getInstance().track("reset_password.new_password.continue.valid", null, false);
        }
    }

    public void onEventMainThread(AuthErrorEvent error) {
        // Only this action is handled here. The error is logged through string concatenation, so a
        // null error is sent as "null".
        if ("INVALID_RESET_PASSWORD".equals(error.getAction())) {
            showServiceError();
            HashMap<String, String> params = new HashMap<>();
            params.put("error", "" + error.getError());
            Analytics.getInstance().track("reset_password.new_password.continue.error", params, true);
        }
    }
    //endregion

    @Override
    public void onDestroy() {
        activity.fragments.remove(this);
        super.onDestroy();
    }
}
