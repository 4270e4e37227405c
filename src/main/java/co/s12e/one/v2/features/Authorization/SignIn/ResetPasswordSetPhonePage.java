/*
 * First step of the password reset: the user enters a phone number with a country code, which is
 * checked through AuthSession.checkPhone. CHECK_PHONE_SUCCESS is handled as an unknown account and
 * offers sign-up, while an INVALID_PHONE error with code 5 pushes the code verification page.
 * Phone and country code are saved in AuthSession so that later pages, and a return to this one,
 * can prefill them. The field starts with the device number and the default country, and the
 * country picker dialog updates the view model.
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
import co.s12e.one.databinding.ResetPasswordSetPhoneBinding;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.DeviceUtils;
import co.s12e.one.utils.DialogUtils;
import co.s12e.one.v2.util.PhoneNumberUtils;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.features.Authorization.SignUp.SignUpActivity;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;
import co.s12e.one.v2.view.activity.BaseFragment;
import co.s12e.one.v2.widgets.country.Country;
import co.s12e.one.v2.widgets.country.CountryAdapter;
import co.s12e.one.v2.widgets.country.CountryCodeDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;

/**
 * request reset password by phone
 */
public class ResetPasswordSetPhonePage extends BaseSignInFragment {
    private SignInActivity activity;
    private ResetPasswordSetPhoneBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
        activity = (SignInActivity) getActivity();
        activity.fragments.add(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = (ResetPasswordSetPhoneBinding) DataBindingUtil.inflate(inflater, R.layout.reset_password_set_phone_page, container, false);
        return binding.getRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is set before anything calls binding.getViewModel(), which the
        // default-country setup and the picker callbacks below depend on.
        binding.setViewModel(new PhoneInputViewModel(activity));
        bindEditText(binding.phoneInput);
        setHintText(binding.phoneInput, R.string.login_page_phone_hint);
        bindButton(binding.continueButton);
        bindSecondaryButton(binding.backButton);
        addTouchBlocker((ViewGroup) binding.getRoot());

        binding.countryPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPicker();
            }
        });

        // Prefilled from the device; autoFilled only records whether that produced any text, for
        // the analytics event below.
        binding.phoneInput.setText(DeviceUtils.getPhoneNumber(getActivity()));
        boolean autoFilled = !TextUtils.isEmpty(binding.phoneInput.getText());

        // default country
        Country country = Country.getDefault(getContext());
        // getDefault can return null, in which case the view model keeps whatever country it
        // started with.
        if (country != null) {
            binding.getViewModel().setCountry(country);
        }

        // Posted so the keyboard opens and the button state is computed after the field already
        // holds the device number.
        binding.getRoot().post(new Runnable() {
            @Override
            public void run() {
                BaseFragment.showKeyboard(activity, binding.phoneInput);
                refreshButtonState();
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("phone_number_auto_fill", autoFilled ? "1" : "0");
        Analytics.getInstance().track("reset_password.phone_input", params, false);
    }

    protected void showCountryPicker() {
        new CountryCodeDialog(new CountryAdapter.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(Country country) {
                // This only updates the view model; the button state is refreshed afterwards in
                // the dismiss handler.
                binding.getViewModel().setCountry(country);
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Posted so the field is focused and fully selected after the dialog has closed,
                // ready to be retyped to match the new code.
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
        String phone = binding.phoneInput.getText().toString().trim();
        // The country code text and the trimmed number are joined with no separator before
        // parsing. Any non-null result counts as valid, and the parsed form itself is not kept.
        String r = PhoneNumberUtils.parse(binding.countryCodeText.getText().toString().trim() + phone);
        return r != null;
    }

    @Override
    public void prefillFields() {
        String phone = AuthSession.getInstance().phone;
        String countryCode = AuthSession.getInstance().countryCode;

        // Refills only when both phone and country code are stored; otherwise the device number
        // and default country set in onActivityCreated stay in place.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(countryCode)) {
            binding.phoneInput.setText(phone);
            // fromCode can return null, which leaves the current country unchanged.
            Country country = Country.fromCode(getContext(), countryCode);
            if (country != null) {
                binding.getViewModel().setCountry(country);
            }
        }
    }

    @Override
    public void onSecondaryAction() {
        super.onSecondaryAction();
        activity.fragmentNavigator.goBack();
        Analytics.getInstance().track("reset_password.phone_input.back", null, true);
    }

    @Override
    public void submit() {
        super.submit();
        String phone = binding.phoneInput.getText().toString().trim();
        String countryCode = binding.countryCodeText.getText().toString().trim();
        // Saved to the shared session before the check so prefillFields and later pages find them.
        AuthSession.getInstance().phone = phone;
        AuthSession.getInstance().countryCode = countryCode;

        AuthSession.getInstance().checkPhone(phone, countryCode);
        Analytics.getInstance().track("reset_password.phone_input.continue", null, true);
    }

    // region event bus

    public void onEventMainThread(AuthResultEvent result) {
        // On this page a successful phone check leads to the account-not-exists message and a
        // sign-up offer, not to the next step.
        if ("CHECK_PHONE_SUCCESS".equals(result.getAction())) {
            showError(getString(R.string.e_account_not_exists));

            // sign up
            DialogUtils.showConfirmDialog(getContext(), getString(R.string.e_account_not_exists), new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);

                    Intent intent = SignUpActivity.createIntent(getContext());
                    startActivity(intent);
                    // Finishes the sign-in activity so that sign-up takes its place; the negative
                    // branch does nothing beyond the default callback.
                    getActivity().finish();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                }
            });
        }
    }

    public void onEventMainThread(AuthErrorEvent error) {
        if ("INVALID_PHONE".equals(error.getAction())) {
            // Code 5 is the way forward: the verification page is pushed, so going back returns
            // here. Every other code shows a generic service error.
            if (5 == error.getCode()) {
                activity.fragmentNavigator.push(ResetPasswordVerifyPage.class, null, R.id.fragment_container);
                finishSubmit();
                Analytics.getInstance().track("reset_password.phone_input.continue.valid", null, false);
            } else {
                showServiceError();
                HashMap<String, String> params = new HashMap<>();
                params.put("error", "" + error.getError());
                Analytics.getInstance().track("reset_password.phone_input.continue.error", params, false);
            }
        }
    }
    //endregion

    @Override
    public void onDestroy() {
        activity.fragments.remove(this);
        super.onDestroy();
    }
}
