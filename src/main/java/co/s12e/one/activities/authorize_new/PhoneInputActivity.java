/*
 * Sign-up screen where the user picks a country and enters a phone number. The country comes from
 * the current selection or the device; otherwise the country list is loaded in the background and
 * the picker opens. The phone number is pre-filled from the SIM line number when it can be parsed.
 * Continue validates the input, checks connectivity and asks for confirmation. Confirming enqueues
 * a CheckPhoneRequest, and the answer arrives through EventBus: INVALID_PHONE re-enables input,
 * while CHECK_PHONE_SUCCESS opens the verify screen for a result. The activity is registered on
 * EventBus from onCreate to onDestroy, and analytics events are tracked at each step.
 */
package co.s12e.one.activities.authorize_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.common.DeprecatedActivity;
import co.s12e.one.common.ScreenName;
import co.s12e.one.v2.features.Authorization.requests.CheckPhoneRequest;
import co.s12e.one.utils.AppConfig;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.CountryUtils;
import co.s12e.one.utils.DeviceUtils;
import co.s12e.one.utils.DialogUtils;
import co.s12e.one.utils.KeyboardUtils;
import co.s12e.one.utils.ConnectivityUtils;
import co.s12e.one.v2.util.PhoneNumberUtils;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.calleren.android.ui_library.adapter.SimpleListAdapter;

import de.greenrobot.event.EventBus;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.page_authorize_phone_check)
public class PhoneInputActivity extends DeprecatedActivity {

    @ViewById(R.id.country_selector)
    protected EditText countrySelector;

    @ViewById(R.id.phone_input)
    protected EditText phoneInput;

    @ViewById(R.id.country_code)
    protected EditText countryCodeInput;

    @ViewById(R.id.continue_button)
    protected Button continueButton;

    @ViewById(R.id.terms_button)
    protected TextView termsButton;

    /**
     * Extras from a verify screen that came back cancelled, minus phone and code. They are
     * forwarded to the next verify launch.
     */
    protected Bundle extras;

    /**
     * Empty until loadCountries fills it; showCountryPicker treats a count of 0 as "load first".
     */
    protected SimpleListAdapter countryAdapter;

    /**
     * Phone number returned by a cancelled verify screen. The confirm callback compares it with
     * the new input; the locals named phone and countryCode in onContinueClicked shadow this
     * field.
     */
    private String phone;

    /**
     * Country code returned by a cancelled verify screen, compared with the new input in the
     * confirm callback.
     */
    private String countryCode;

    /**
     * Reset in every onResume; the tracked durations are whole seconds measured from it.
     */
    private long startTime;

    /**
     * Key is the country name shown in the selector; value is the dialing code without "+", which
     * updateCountryFields adds.
     */
    private Map.Entry<String, String> selectedCountry;

    long createdTime = 0;

    boolean resumed = false;

    private int resultCount = 0;
    /**
     * Set once in setupViews from whether the SIM prefill produced any text.
     */
    private boolean phoneAutoFilled = false;
    private boolean countryAutoFilled = false;
    /**
     * Makes the phone_number event fire only on the first text change during this activity's life.
     */
    private boolean phoneAutoFillTracked = false;
    /**
     * True only after the positive button of the confirm dialog; the dismiss listener uses it to
     * tell a confirm from a cancel.
     */
    private boolean confirmed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is swallowed on this screen
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views are bound and unregistered only in onDestroy, so events
        // posted while the screen is paused still reach onEvent.
        EventBus.getDefault().register(this);

        createdTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().setCurrentScreen(ScreenName.PHONE_INPUT);

        if (!resumed) {
            resumed = true;

        }
        // Durations therefore count from the latest return to the screen, not from creation.
        startTime = System.currentTimeMillis();

        confirmed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the current-screen marker that onResume set.
        App.getInstance().setCurrentScreen((ScreenName)null);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @AfterViews
    protected void setupCountryAdapter() {
        countryAdapter = new SimpleListAdapter() {

            @Override
            public boolean isEnabled(int position) {
                boolean enabled = super.isEnabled(position);
                return enabled;
            }

            @Override
            public boolean areAllItemsEnabled() {
                // Returning false makes a ListView ask isEnabled for each row instead of treating
                // every row as selectable.
                return false;
            }

        };
        // Only items whose class is SimpleImmutableEntry are rendered by this delegate;
        // convertView is reused when the list recycles a row.
        countryAdapter.registerDelegate(AbstractMap.SimpleImmutableEntry.class, new SimpleListAdapter.ItemRenderDelegate() {

            @Override
            public View onRenderItem(int position, Object item, View convertView, ViewGroup parent) {
                convertView = (null != convertView) ? convertView :
                        getLayoutInflater().inflate(R.layout.listitem_country, parent, false);

                return CountryUtils.bindCountryView(convertView, (Map.Entry) item);
            }
        });
    }

    @AfterViews
    protected void setupViews() {
        termsButton.setText(Html.fromHtml(getString(R.string.p01_terms_and_service)));
        termsButton.setMovementMethod(LinkMovementMethod.getInstance());

        try {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Parsing with a null region only succeeds for numbers in international "+" form, for
            // example "+15551234567" gives the national number 5551234567. A null, missing or
            // unparseable line number, or a refused permission, lands in the catch and leaves the
            // field empty.
            Phonenumber.PhoneNumber number = PhoneNumberUtil.getInstance().parse(manager.getLine1Number(), null);
            phoneInput.setText(String.valueOf(number.getNationalNumber()));
        } catch (Throwable ex) {
            phoneInput.setText("");
        }
        // Computed after either branch, so it reflects the text actually shown.
        phoneAutoFilled = !TextUtils.isEmpty(phoneInput.getText());

        KeyboardUtils.show(phoneInput);

        countrySelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryPicker();

                Map<String, String> params = new HashMap<String, String>();
                params.put("country_code_auto_fill", countryAutoFilled ? "1" : "0");
                Analytics.getInstance().track("sign_up.phone_input.country_code.name", params, true);
            }
        });

        countryCodeInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCountryPicker();

                Map<String, String> params = new HashMap<String, String>();
                params.put("country_code_auto_fill", countryAutoFilled ? "1" : "0");
                Analytics.getInstance().track("sign_up.phone_input.country_code.code", params, true);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });

        // No country is selected yet, so both country fields start empty.
        updateCountryFields();

        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard takes the same path as the Continue button. Returning false
                // still lets the default editor action run.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    onContinueClicked();
                }
                return false;
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The prefill above happens before this watcher is added, so only a user edit
                // triggers the event.
                if (! phoneAutoFillTracked) {
                    phoneAutoFillTracked = true;

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("phone_number_auto_fill", phoneAutoFilled ? "1" : "0");
                    Analytics.getInstance().track("sign_up.phone_input.phone_number", params, true);
                }
            }
        });

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTermsClicked();
            }
        });

        // Priority: the existing selection, then the device country. With neither, loadCountries
        // shows the picker as soon as the list is ready.
        Map.Entry<String, String> country = getSelectedCountry();
        if (null == country) {
            country = DeviceUtils.getDeviceCountry();
        }
        if (null == country) {
            loadCountries();
        } else {
            setSelectedCountry(country);
            // Counts as auto-filled only when a country was found without asking the user.
            countryAutoFilled = true;
        }

        // Screen-open event, recording which fields were pre-filled.
        Map<String, String> params = new HashMap<String, String>();
        params.put("country_code_auto_fill", countryAutoFilled ? "1" : "0");
        params.put("phone_number_auto_fill", phoneAutoFilled ? "1" : "0");
        Analytics.getInstance().track("sign_up.phone_input", params, true);
    }

    protected void updateCountryFields() {
        Map.Entry<String, String> country = getSelectedCountry();
        // Example: the entry ("Germany", "49") shows "Germany" in the selector and "+49" in the
        // code field; a null selection clears both.
        String selectedCountry = (null != country) ? country.getKey() : "";
        String countryCode = (null != country) ? ("+" + country.getValue()) : "";

        // Null checks let setSelectedCountry run before the views are bound.
        if (null != countrySelector) {
            countrySelector.setText(selectedCountry);
        }
        if (null != countryCodeInput) {
            countryCodeInput.setText(countryCode);
        }
    }

    protected void showCountryPicker() {
        // Disabled to block repeat taps while the picker or the loading is in progress;
        // onCountrySelected and onCountryPickerCancelled enable it again.
        countrySelector.setEnabled(false);
        if (0 == countryAdapter.getCount()) {
            // With an empty list, loading runs first, and showCountries calls back into this
            // method once the items are set.
            loadCountries();
        } else {
            final Map.Entry<String, String> selectedCountry = getSelectedCountry();
            final String countryCode = (null != selectedCountry) ? selectedCountry.getValue() : null;

            new AlertDialog.Builder(PhoneInputActivity.this)
                    .setAdapter(countryAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //noinspection unchecked
                            final Map.Entry<String, String> entry = (Map.Entry<String, String>) countryAdapter.getItem(which);
                            onCountrySelected(entry);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onCountryPickerCancelled();
                        }
                    })
                    .show();
        }
    }

    protected void onCountrySelected(Map.Entry<String, String> country) {
        // A key that is empty or made only of hyphens matches "-*" and is ignored, leaving the
        // previous selection in place.
        if ((null != country) && !Pattern.matches("-*", country.getKey())) {
            setSelectedCountry(country);
        }
        countrySelector.setEnabled(true);
    }

    protected void onCountryPickerCancelled() {
        countrySelector.setEnabled(true);
    }

    protected void showCountries(List<Map.Entry<String, String>> countries) {
        countryAdapter.setNotifyOnChange(false);
        countryAdapter.setItems(countries);
        showCountryPicker();
    }

    protected void onContinueClicked() {
        final String phone = phoneInput.getText().toString().trim();
        // Not trimmed, and includes the "+" from updateCountryFields, so "+49" and "1512345" are
        // concatenated as "+491512345" before parsing.
        final String countryCode = countryCodeInput.getText().toString();

        if (validatePhone(phone, countryCode)) {
            // validatePhone already rejected a null parse of this same string, so the formatted
            // number is set here.
            final String formatedPhone = PhoneNumberUtils.parse(countryCode + phone);
            final String code = countryCode;
            final String number = phone;

            // Offline: a toast and error 1 are reported, and no dialog is shown.
            if (!ConnectivityUtils.isOnline()) {
                showToast(R.string.t_bad_network);

                Map<String, String> params = new HashMap<String, String>();
                params.put("error", "1");
                Analytics.getInstance().track("sign_up.phone_input.continue.error", params, true);
            } else {
                // Nothing is sent until the user confirms. Continue stays disabled until
                // the CHECK_PHONE_SUCCESS AuthResultEvent or an INVALID_PHONE AuthErrorEvent enables it again.
                confirmed = false;
                DialogUtils.showConfirmDialog(this, formatedPhone + "\n\n" +
                        AppConfig.confirmMessage.get(), new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                showProgress(R.string.t_loading);
                                // The result is not returned here; it arrives later as an
                                // AuthResultEvent or AuthErrorEvent.
                                App.getInstance().getRequestQueue().enqueue(new CheckPhoneRequest(formatedPhone));
                                phoneInput.clearFocus();
                                continueButton.setEnabled(false);
                                KeyboardUtils.hide(phoneInput);

                                // True only after a verify screen came back cancelled with data.
                                // The string then records what changed; for example, both values
                                // changed gives "country#|phone#".
                                boolean old = (!TextUtils.isEmpty(PhoneInputActivity.this.countryCode)) ||
                                        (!TextUtils.isEmpty(PhoneInputActivity.this.phone));
                                if (old) {
                                    String attramt = "";
                                    if (!TextUtils.equals(PhoneInputActivity.this.countryCode, code)) {
                                        attramt += "country#";
                                    }
                                    if (!TextUtils.equals(PhoneInputActivity.this.phone, number)) {
                                        attramt += TextUtils.isEmpty(attramt) ? "phone#" : "|phone#";
                                    }
                                }

                                confirmed = true;
                            }
                        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!confirmed) {
                                    Analytics.getInstance().track("sign_up.phone_input.confirmation.cancel", null, true);
                                }
                            }
                        });

                // Tracked as soon as the dialog is shown, whatever the user answers.
                Analytics.getInstance().track("sign_up.phone_input.continue.valid", null, true);
            }
        }
    }

    /**
     * Shows its own alert and tracks the error, so callers only act on true. An empty country code
     * gives error 4. An empty or unparseable phone number gives error 3 under the invalid-number
     * title.
     */
    protected boolean validatePhone(String phone, String countryCode) {
        boolean valid = false;

        String errorTitle;
        String errorDescription = null;

        if (TextUtils.isEmpty(countryCode)) {
            errorTitle = getString(R.string.p02_error_invalid_country_code);
            errorDescription = getString(R.string.p02_error_invalid_country_code_description);
            DialogUtils.showAlert(this, errorTitle, errorDescription, getString(R.string.t_ok));

            Map<String, String> params = new HashMap<String, String>();
            params.put("error", "4");
            Analytics.getInstance().track("sign_up.phone_input.continue.error", params, true);
        } else {
            if (TextUtils.isEmpty(phone)) {
                errorDescription = getString(R.string.p02_error_invalid_phone_number_description);
            } else {
                if (null == PhoneNumberUtils.parse(countryCode + phone)) {
                    errorDescription = getString(R.string.p02_error_invalid_phone_number_description);
                }
            }
            if (!TextUtils.isEmpty(errorDescription)) {
                errorTitle = getString(R.string.p02_error_invalid_phone_number);
                DialogUtils.showAlert(this, errorTitle, errorDescription, getString(R.string.t_ok));

                Map<String, String> params = new HashMap<String, String>();
                params.put("error", "3");
                Analytics.getInstance().track("sign_up.phone_input.continue.error", params, true);
            } else {
                valid = true;
            }
        }

        return valid;
    }

    @UiThread
    protected void onEvent(AuthErrorEvent event) {
        if ("INVALID_PHONE".equals(event.getAction())) {
            hideProgress();
            phoneInput.requestFocus();
            continueButton.setEnabled(true);

            String error = null;
            switch (event.getCode()) {
                case 5:
                    error = getString(R.string.e_account_already_exists);
                    break;
                default:
                    break;
            }
            if (TextUtils.isEmpty(error)) {
                error = event.getMessage();
            }
            if (!TextUtils.isEmpty(error)) {
                showError(error);
            }

            // Integer division truncates, so 95999 ms is reported as "95".
            long s = (System.currentTimeMillis() - startTime) / 1000;
            Map<String, String> params = new HashMap<String, String>();
            params.put("phone_input_duration", s + "");
            params.put("error", "5");
            Analytics.getInstance().track("sign_up.phone_input.confirmation.ok.error", params, true);
        }
    }

    @UiThread
    public void onEvent(AuthResultEvent event) {
        if (!"CHECK_PHONE_SUCCESS".equals(event.getAction())) {
            return;
        }
        hideProgress();
        continueButton.setEnabled(true);

        Intent intent = new Intent(this, PhoneVerifyActivity_.class);
        // Forwards what a previously cancelled verify screen returned.
        if (null != extras) {
            intent.putExtras(extras);
        }

        // Phone and code are read from the fields when the event arrives, not captured at
        // confirmation.
        intent.putExtra("phone", PhoneNumberUtils.parse(countryCodeInput.getText().toString() + phoneInput.getText().toString().trim()));
        intent.putExtra("code", countryCodeInput.getText().toString());
        // The request code must equal the one on onVerifyResult.
        startActivityForResult(intent, 61680);

        long s = (System.currentTimeMillis() - startTime) / 1000;
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone_input_duration", s + "");
        Analytics.getInstance().track("sign_up.phone_input.confirmation.ok.valid", params, true);
    }

    @OnActivityResult(61680)
    protected void onVerifyResult(int resultCode, Intent data) {
        // RESULT_OK is passed on and ends this screen as well.
        if (Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if ((0 == resultCode) && (null != data)) {
            phone = data.getStringExtra("phone");
            countryCode = data.getStringExtra("code");
            extras = data.getExtras();
            extras.remove("phone");
            extras.remove("code");
            resultCount++;
        }
    }

    public Map.Entry<String, String> getSelectedCountry() {
        return selectedCountry;
    }

    public void setSelectedCountry(Map.Entry<String, String> selectedCountry) {
        // Refreshes both country fields immediately.
        this.selectedCountry = selectedCountry;
        updateCountryFields();
    }

    protected void loadCountries() {
        // The list is read on the thread pool; onPostExecute runs on the UI thread, hides progress
        // and opens the picker through showCountries.
        showProgress(R.string.t_loading);

        new AsyncTask<Void, Void, List<Map.Entry<String, String>>>() {

            @Override
            protected List<Map.Entry<String, String>> doInBackground(Void... params) {
                Resources resources = PhoneInputActivity.this.getResources();
                return CountryUtils.loadCountries(resources);
            }

            @Override
            protected void onPostExecute(List<Map.Entry<String, String>> entries) {
                onCountriesLoaded(entries);
            }

            protected void onCountriesLoaded(List<Map.Entry<String, String>> countries) {
                hideProgress();
                showCountries(countries);
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void onTermsClicked() {
        // Links in the terms text are already tappable from setupViews; setting it again is harmless.
        termsButton.setMovementMethod(LinkMovementMethod.getInstance());

        Analytics.getInstance().track("sign_up.phone_input.tos", null, true);
    }

    @Override
    public void onBackPressed() {
        // The back event is tracked after super's handling, with seconds since the last onResume.
        super.onBackPressed();

        long s = (System.currentTimeMillis() - startTime) / 1000;
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone_input_duration", s + "");
        Analytics.getInstance().track("sign_up.phone_input.back", params, true);
    }

}
