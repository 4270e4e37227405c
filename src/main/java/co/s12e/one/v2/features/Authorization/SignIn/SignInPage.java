/*
 * Password sign-in screen and starting point of the flow. Phone number, country code and password
 * are checked locally, saved to AuthSession and sent with signIn. SIGN_IN_SUCCESS runs the shared
 * proceedAfterSignIn, and a later FriendRequestsEvent opens the new-user actions when requests are
 * pending or launches the app otherwise. Failures are split by code: one reselects the password,
 * another offers sign-up, and the rest show a generic error. Links lead to sign-up, which replaces
 * this activity, and to the reset flow, which is pushed on top.
 */
package co.s12e.one.v2.features.Authorization.SignIn;

import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.databinding.SignInPageBinding;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.DeviceUtils;
import co.s12e.one.utils.DialogUtils;
import co.s12e.one.v2.events.FriendRequestsEvent;
import co.s12e.one.v2.util.PhoneNumberUtils;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.features.Authorization.BaseAuthorizeFragment;
import co.s12e.one.v2.features.Authorization.SignUp.SignUpActivity;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;
import co.s12e.one.v2.view.activity.BaseFragment;
import co.s12e.one.v2.widgets.country.Country;
import co.s12e.one.v2.widgets.country.CountryAdapter;
import co.s12e.one.v2.widgets.country.CountryCodeDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.HashMap;

/**
 * sign in with password
 */
public class SignInPage extends BaseSignInFragment {
    private SignInActivity activity;
    private SignInPageBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
        activity = (SignInActivity) getActivity();
        // Registering here lets SignInActivity forward back presses to this page.
        activity.fragments.add(this);
        // The result is unused; the call creates libphonenumber's shared instance now rather than
        // on first use.
        PhoneNumberUtil.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (SignInPageBinding) DataBindingUtil.inflate(inflater, R.layout.sign_in_page, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set first, because the default-country setup below and the picker callbacks go through
        // this view model.
        binding.setViewModel(new SignInViewModel(activity));
        setHintText(binding.phoneInput, R.string.login_page_phone_hint);
        bindEditText(binding.phoneInput);
        setHintText(binding.passwordInput, R.string.login_page_password_hint);
        attachListeners(binding.passwordInput);

        binding.signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The click animation plays first; sign-up starts and this activity finishes only
                // once the animation ends.
                animateThen(v, new BaseAuthorizeFragment.AnimationEndListener() {
                    @Override
                    public void onFinished() {
                        Intent intent = SignUpActivity.createIntent(activity);
                        activity.startActivity(intent);
                        activity.finish();
                        Analytics.getInstance().track("sign_in.sign_up", null, true);
                    }
                });
            }
        });

        binding.forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                animateThen(v, new BaseAuthorizeFragment.AnimationEndListener() {
                    @Override
                    public void onFinished() {
                        // Pushed, so going back from the phone-entry page returns here.
                        activity.fragmentNavigator.push(ResetPasswordSetPhonePage.class, null, R.id.fragment_container);
                        Analytics.getInstance().track("sign_in.reset_password", null, true);
                    }
                });
            }
        });

        bindButton(binding.signInButton);
        binding.signInButton.setButtonText(getString(R.string.login_page_title));

        addTouchBlocker((ViewGroup) binding.getRoot());

        binding.countryPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPicker();
            }
        });

        // Device-number prefill, the same as on the reset phone page; autoFilled only records
        // whether it produced any text.
        binding.phoneInput.setText(DeviceUtils.getPhoneNumber(getActivity()));
        boolean autoFilled = !TextUtils.isEmpty(binding.phoneInput.getText());

        // default country
        Country country = Country.getDefault(getContext());
        // A null default leaves the view model's initial country in place.
        if (country != null) {
            binding.getViewModel().setCountry(country);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("phone_number_auto_fill", autoFilled ? "1" : "0");
        Analytics.getInstance().track("sign_in", params, false);
    }

    protected void showCountryPicker() {
        new CountryCodeDialog(new CountryAdapter.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(Country country) {
                binding.getViewModel().setCountry(country);
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Posted so the focus, full selection and button refresh happen after the dialog
                // has closed.
                binding.getRoot().post(new Runnable() {
                    @Override
                    public void run() {
                        binding.phoneInput.selectAll();
                        BaseFragment.showKeyboard(activity, binding.phoneInput);
                        refreshButtonState();
                    }
                });
            }
        }).show(activity.getFragmentManager(), CountryCodeDialog.class.getName());
    }

    @Override
    public boolean isInputValid() {
        String password = binding.passwordInput.getText().toString();
        String phone = binding.phoneInput.getText().toString().trim();
        // Both checks must pass: the joined country code and number must parse, and the password
        // must be 4 to 16 ASCII letters or digits. For example, a parsable number with "abc" fails
        // on length, while "abcd1234" passes.
        String r = PhoneNumberUtils.parse(binding.countryCodeText.getText().toString().trim() + phone);
        return r != null
                && password.matches("^[0-9A-Za-z]{4,16}$");
    }

    @Override
    public void prefillFields() {
        String phone = AuthSession.getInstance().phone;
        String countryCode = AuthSession.getInstance().countryCode;
        String password = AuthSession.getInstance().password;

        // The phone is restored only when a country code is also stored, but a country code alone
        // is enough to restore the country. The password, set by ResetPasswordPage or an earlier
        // submit, is restored on its own.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(countryCode)) {
            binding.phoneInput.setText(phone);
        }

        if (!TextUtils.isEmpty(countryCode)) {
            Country country = Country.fromCode(getContext(), countryCode);
            if (country != null) {
                binding.getViewModel().setCountry(country);
            }
        }

        if (!TextUtils.isEmpty(password)) {
            binding.passwordInput.setText(password);
        }
    }

    @Override
    public void submit() {
        super.submit();
        String password = binding.passwordInput.getText().toString();
        // The password is taken untrimmed while the phone and code are trimmed, which matches how
        // isInputValid reads them.
        String phone = binding.phoneInput.getText().toString().trim();
        String countryCode = binding.countryCodeText.getText().toString().trim();
        // Stored in the shared session first, because signIn takes no arguments; prefillFields
        // reads these values on the next resume.
        AuthSession.getInstance().password = password;
        AuthSession.getInstance().phone = phone;
        AuthSession.getInstance().countryCode = countryCode;
        AuthSession.getInstance().signIn();
        Analytics.getInstance().track("sign_in.continue", null, true);
    }

    @Override
    public void onSecondaryAction() {
        super.onSecondaryAction();
        // Back on this first page closes the activity, which also clears AuthSession in its
        // onDestroy.
        activity.finish();
        Analytics.getInstance().track("sign_in.back", null, true);
    }

    // region event bus

    public void onEventMainThread(AuthResultEvent result) {
        if ("SIGN_IN_SUCCESS".equals(result.getAction())) {
            // When online, this only queues requests and then waits for a FriendRequestsEvent;
            // when offline, it launches the app at once.
            proceedAfterSignIn();
            Analytics.getInstance().track("sign_in.continue.valid", null, false);
        }
    }

    public void onEventMainThread(AuthErrorEvent error) {
        if ("SIGN_IN_FAILURE".equals(error.getAction())) {
            switch (error.getCode()) {
                // Code 4 shows the server's message and selects the password so it can be retyped.
                case 4:
                    showError(error.getMessage());
                    binding.passwordInput.selectAll();
                    binding.passwordInput.requestFocus();
                    break;
                // Code 6 offers to switch to sign-up: yes starts sign-up and finishes this
                // activity, while no only logs.
                case 6:
                    // sign up
                    DialogUtils.showConfirmDialog(getContext(), getString(R.string.e_account_not_exists), new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            Intent intent = SignUpActivity.createIntent(getContext());
                            startActivity(intent);
                            getActivity().finish();
                            Analytics.getInstance().track("sign_in.sign_up_dialog.yes", null, false);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            Analytics.getInstance().track("sign_in.sign_up_dialog.no", null, false);
                        }
                    });
                    Analytics.getInstance().track("sign_in.sign_up_dialog", null, false);
                    break;
                default:
                    showServiceError();
                    break;
            }

            // Logged for every SIGN_IN_FAILURE, whichever branch ran; a null error is sent as
            // "null".
            HashMap<String, String> params = new HashMap<>();
            params.put("error", "" + error.getError());
            Analytics.getInstance().track("sign_in.continue.error", params, false);
        }
    }

    public void onEventMainThread(FriendRequestsEvent friendRequestsEvent) {
        // A non-empty list goes to the new-user actions along with those requests, and an empty
        // list launches the app. Both paths finish the activity.
        if (friendRequestsEvent.friendRequests.size() > 0) {
            openNewUserActions(friendRequestsEvent.friendRequests);
        } else {
            launchAppAndFinish();
        }
    }

    //endregion

}
