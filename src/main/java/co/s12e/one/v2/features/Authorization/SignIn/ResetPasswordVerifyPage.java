/*
 * Middle step of the password reset: the user enters a code, which is stored in
 * AuthSession.verificationCode and checked with verifyPhoneToken. The view model runs a countdown
 * and an SMS listener; both start once the activity exists, and the listener is stopped on
 * destroy. CHECK_PHONE_TOKEN_SUCCESS pushes the new-password page. INVALID_PHONE_TOKEN shows the
 * server's message for code 1 and a generic error for any other code.
 */
package co.s12e.one.v2.features.Authorization.SignIn;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.databinding.ResetPasswordVerifyBinding;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;

import java.util.HashMap;

/**
 * reset password phone token verify
 */
public class ResetPasswordVerifyPage extends BaseSignInFragment {
    private SignInActivity activity;
    private ResetPasswordVerifyBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
        activity = (SignInActivity) getActivity();
        activity.fragments.add(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (ResetPasswordVerifyBinding) DataBindingUtil.inflate(inflater, R.layout.reset_password_verify_page, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The countdown and the SMS listener below run on this view model, so it must be set
        // first.
        binding.setViewModel(new VerifyCodeViewModel(activity));
        bindEditText(binding.codeInput);
        setHintText(binding.codeInput, R.string.forget_password_page_code);
        bindButton(binding.continueButton);

        bindSecondaryButton(binding.backButton);
        addTouchBlocker((ViewGroup) binding.getRoot());

        Analytics.getInstance().track("reset_password.verify_phone_num", null, false);

        binding.getViewModel().startCountdown();
        binding.getViewModel().startSmsListener();
    }

    @Override
    public boolean isInputValid() {
        String smsCode = binding.codeInput.getText().toString().trim();
        // Checks only the length after trimming: "1234" and "ab12" both pass, while " 123 " (3
        // characters after trimming) fails.
        return smsCode.length() == 4;
    }

    @Override
    public void prefillFields() {
    }

    @Override
    public void onSecondaryAction() {
        // Going back is allowed only while the back button is visible; otherwise a hint toast is
        // shown and the page stays. SignInActivity also routes the system back key here.
        if (binding.backButton.getVisibility() == View.VISIBLE) {
            super.onSecondaryAction();
            activity.fragmentNavigator.goBack();
            Analytics.getInstance().track("reset_password.verify_phone_num.back", null, true);
        } else {
            showLongToast(R.string.forget_password_page_back_hint);
        }
    }

    @Override
    public void submit() {
        super.submit();
        String smsCode = binding.codeInput.getText().toString().trim();
        AuthSession.getInstance().verificationCode = smsCode;
        AuthSession.getInstance().verifyPhoneToken();
        Analytics.getInstance().track("reset_password.verify_phone_num.continue", null, true);
    }

    // region event bus

    public void onEventMainThread(AuthResultEvent result) {
        if ("CHECK_PHONE_TOKEN_SUCCESS".equals(result.getAction())) {
            // Pushed rather than shown, which keeps this page on the stack under the new-password
            // page.
            activity.fragmentNavigator.push(ResetPasswordPage.class, null, R.id.fragment_container);
            finishSubmit();

            HashMap<String, String> params = new HashMap<>();
            // Records the view model's codeAutoFilled flag at the moment the code is accepted.
            params.put("verification_auto_fill", binding.getViewModel().codeAutoFilled ? "1" : "0");
            Analytics.getInstance().track("reset_password.verify_phone_num.continue.valid", params, false);
        }
    }

    public void onEventMainThread(AuthErrorEvent error) {
        if ("INVALID_PHONE_TOKEN".equals(error.getAction())) {
            // Only code 1 shows the server's message; every other code, including unexpected ones,
            // gets the generic service error. Both paths log the error.
            switch (error.getCode()) {
                case 1:
                    showError(error.getMessage());
                    break;
                default:
                    showServiceError();
                    break;
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("error", "" + error.getError());
            Analytics.getInstance().track("reset_password.verify_phone_num.continue.error", params, false);
        }
    }
    //endregion

    @Override
    public void onDestroy() {
        // Stops the SMS listener before the page leaves the host's list; the countdown is not
        // stopped here.
        binding.getViewModel().stopSmsListener();
        activity.fragments.remove(this);
        super.onDestroy();
    }
}
