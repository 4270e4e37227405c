/*
 * Runs the phone-number step of sign-up. It prefills the number and country, lets the user pick a
 * country from a dialog, checks the number locally, and then asks the server through the shared
 * AuthSession. submit stores the number and dial code in AuthSession and calls checkPhone. The
 * answer comes back as an AuthResultEvent or an AuthErrorEvent, and only a CHECK_PHONE_SUCCESS
 * result advances the step through finishSubmit. An INVALID_PHONE error with code 5 offers to
 * switch to sign-in, while any other code shows a service error; analytics events are recorded at
 * each user action and outcome.
 */
package co.s12e.one.v2.features.Authorization.SignUp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.DeviceUtils;
import co.s12e.one.utils.DialogUtils;
import co.s12e.one.v2.util.PhoneNumberUtils;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;
import co.s12e.one.v2.features.Authorization.SignIn.SignInActivity;
import co.s12e.one.v2.view.activity.BaseFragment;
import co.s12e.one.v2.widgets.country.Country;
import co.s12e.one.v2.widgets.country.CountryAdapter;
import co.s12e.one.v2.widgets.country.CountryCodeDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;

public class SetPhonePage extends BaseSignUpFragment {
    private TextView termsLink;
    private TextView countryNameView;
    private TextView countryCodeView;

    public SetPhonePage() {
    }

    public SetPhonePage(StepListener signUpArgs) {
        super(signUpArgs);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        authorizeButton.setButtonText(getString(R.string.sign_up_set_phone_send_text));

        termsLink = (TextView) contentView.findViewById(R.id.terms_button);
        // The terms text is HTML with links; a tap on it also records the event.
        termsLink.setText(Html.fromHtml(getString(R.string.p01_terms_and_service)));
        termsLink.setMovementMethod(LinkMovementMethod.getInstance());
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableTermsLinks();
            }
        });

        countryNameView = (TextView) contentView.findViewById(R.id.country);
        countryCodeView = (TextView) contentView.findViewById(R.id.country_code);

        // The whole selector row opens the country dialog, and bindViews builds and shows a new
        // dialog on each tap.
        contentView.findViewById(R.id.country_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindViews();
            }
        });

        // Prefills the number when DeviceUtils supplies one. autoFill then records whether the
        // field ended up non-empty, and that flag is sent with the phone_input event below.
        editText.setText(DeviceUtils.getPhoneNumber(getActivity()));
        boolean autoFill = !TextUtils.isEmpty(editText.getText());

        // The first country comes from the device locale; when none is found, both views keep the
        // text the layout gives them.
        Country country = Country.fromLocale(getContext());
        if (country != null) {
            countryNameView.setText(country.getName());
            countryCodeView.setText(country.getDialCode());
        }

        HashMap<String, String> info = new HashMap<>();
        info.put("phone_number_auto_fill", autoFill ? "1" : "0");
        Analytics.getInstance().track("sign_up.phone_input", info, false);
    }

    private void bindViews() {
        Analytics.getInstance().track("sign_up.phone_input.country_code", null, true);
        // Choosing a country rewrites both the name and the dial code, which isInputValid and
        // submit later read back from countryCodeView.
        CountryCodeDialog countryCodeDialog = new CountryCodeDialog(new CountryAdapter.OnCountrySelectedListener() {
            @Override
            public void onCountrySelected(Country country) {
                countryNameView.setText(country.getName());
                countryCodeView.setText(country.getDialCode());
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Posted to the view's queue so the field is focused and the keyboard shown after
                // the dialog is gone. refreshButtonState is called because a new dial code can
                // change whether the number is valid.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.selectAll();
                        BaseFragment.showKeyboard(getActivity(), editText);
                        refreshButtonState();
                    }
                });
            }
        });
        countryCodeDialog.show(getActivity().getFragmentManager(), CountryCodeDialog.class.getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
    }

    /**
     * Runs on each tap of the terms text; it sets the link movement method again and records the
     * tap.
     */
    private void enableTermsLinks() {
        termsLink.setMovementMethod(LinkMovementMethod.getInstance());
        Analytics.getInstance().track("sign_up.phone_input.term", null, true);
    }

    @Override
    public int getStep() {
        // Equals the adapter position of the page after this one: SetPhonePage sits at 0 in
        // SignUpAdapter and VerifyPhoneTokenPage at 1.
        return 1;
    }

    @Override
    public boolean isInputValid() {
        String n = editText.getText().toString().trim();

        // Valid only when the trimmed dial code joined to the trimmed number parses. For example,
        // code "+44" and input " 7700 " are tested as "+447700"; nothing is inserted between the
        // two parts.
        return PhoneNumberUtils.parse(countryCodeView.getText().toString().trim() + n) != null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.set_phone_page;
    }

    @Override
    public void submit() {
        super.submit();
        String n = editText.getText().toString().trim();
        String c = countryCodeView.getText().toString().trim();

        // Number and dial code are kept apart in the shared session. They are stored before the
        // server check, so they stay set even when the number is rejected.
        AuthSession.getInstance().phone = n;
        AuthSession.getInstance().countryCode = c;

        AuthSession.getInstance().checkPhone(n, c);

        Analytics.getInstance().track("sign_up.phone_input.send_sms", null, true);
    }

    public void onEventMainThread(AuthResultEvent one) {
        // Result events for other actions are ignored, so this page advances only on its own phone
        // check.
        if ("CHECK_PHONE_SUCCESS".equals(one.getAction())) {
            finishSubmit();
            Analytics.getInstance().track("sign_up.phone_input.send_sms.valid", null, false);
        }
    }

    public void onEventMainThread(AuthErrorEvent one) {
        if ("INVALID_PHONE".equals(one.getAction())) {
            switch (one.getCode()) {
                // Code 5 shows both a dialog and the inline error with the account-exists message;
                // the dialog's positive button moves the user to sign-in.
                case 5:
                    DialogUtils.showDialog(getContext(), getString(R.string.e_account_already_exists), new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            Intent login = SignInActivity.createIntent(getContext());
                            startActivity(login);
                            // Finishing the sign-up activity leads to its onDestroy, which clears
                            // AuthSession.
                            getActivity().finish();
                            Analytics.getInstance().track("sign_up.phone_input.login_dialog.yes", null, false);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            Analytics.getInstance().track("sign_up.phone_input.login_dialog.no", null, false);
                        }
                    });
                    showError(getString(R.string.e_account_already_exists));
                    Analytics.getInstance().track("sign_up.phone_input.login_dialog", null, false);
                    break;

                default:
                    // Every other error code on an invalid phone falls back to the generic service
                    // error.
                    showServiceError();
                    break;
            }

            HashMap<String, String> stringStringHashMap = new HashMap<>();
            // The empty-string prefix turns a null message into the text "null".
            stringStringHashMap.put("error", "" + one.getMessage());
            Analytics.getInstance().track("sign_up.phone_input.send_sms.error", stringStringHashMap, false);
        }
    }
}
