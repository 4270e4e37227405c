/*
 * Runs the sign-in dialog, which takes a phone number with a country dialing code and a password,
 * or a Facebook login, and queues the matching sign-in request. Results come back as EventBus
 * events. A successful sign-in leads to a friend sync and a friend-request fetch, and the fetched
 * requests decide whether the host activity hands off to the new-user actions screen or the app
 * launcher, finishing itself either way. Country data loads lazily on a background task into a
 * shared adapter that the picker dialog reads. Each user step also sends an analytics event, and
 * some steps carry flag maps.
 */
package co.s12e.one.activities.authorize_new;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.common.ScreenName;
import co.s12e.one.v2.features.Authorization.requests.FacebookSignInRequest;
import co.s12e.one.v2.features.Authorization.requests.SignInRequest;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.CountryUtils;
import co.s12e.one.utils.DeviceUtils;
import co.s12e.one.utils.KeyboardUtils;
import co.s12e.one.v2.events.FriendRequestsEvent;
import co.s12e.one.utils.ConnectivityUtils;
import co.s12e.one.v2.util.PhoneNumberUtils;
import co.s12e.one.v2.features.AppLauncher.AppLaunchActivity;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;
import co.s12e.one.v2.features.FTUE.NewUserActionsActivity;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.network.FetchFriendsRequest;
import co.s12e.one.v2.network.FriendsSyncRequest;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.calleren.android.ui_library.adapter.SimpleListAdapter;
import com.calleren.android.ui_library.adapter.SimpleListAdapter.ItemRenderDelegate;

import de.greenrobot.event.EventBus;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.regex.Pattern;

/**
 * The fragment must be registered on the default EventBus, which happens in onCreateDialog, for
 * the sign-in and friend-request onEvent handlers below to fire.
 */
public class SignInDialog extends DialogFragment {

  protected View dialogView;
  protected ViewGroup formContainer;
  protected ViewGroup progressContainer;
  protected AutoCompleteTextView phoneInput;
  protected EditText countryCodeInput;
  protected AutoCompleteTextView passwordInput;
  protected Button loginButton;
  protected View facebookButton;
  protected EditText countrySelector;

  protected SimpleListAdapter countryAdapter;

  /**
   * The key is the country name shown in the selector, and the value is the dialing code without
   * the plus sign, which applySelectedCountry adds.
   */
  private Entry<String, String> selectedCountry;
  private CallbackManager callbackManager;
  /**
   * Set to "facebook" only after a successful Facebook login and otherwise left null, then handed
   * to continueAfterSignIn.
   */
  public String loginProvider = null;
  long createdTime = 0;

  /**
   * These two flags make each text watcher send its analytics event only on the first edit during
   * the fragment's lifetime.
   */
  private boolean phoneNumberTracked = false;
  private boolean passwordTracked = false;

  boolean sessionStarted = false;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The callback manager is created before anything else, because onActivityResult forwards to
    // it and the Facebook callback only fires through it.
    callbackManager = CallbackManager.Factory.create();

    MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
        .customView(R.layout.dialog_signin, false)
        .backgroundColorRes(R.color.text_white)
        .cancelable(false)
        .build();
    // Both calls stop touches outside the dialog and the back key from closing the dialog itself,
    // so the user has to finish the form.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);

    dialogView = dialog.getCustomView();
    formContainer = (ViewGroup) dialogView.findViewById(R.id.form);

    phoneInput = (AutoCompleteTextView) dialogView.findViewById(R.id.phone_input);
    passwordInput = (AutoCompleteTextView) dialogView.findViewById(R.id.password_input);
    countrySelector = (EditText) dialogView.findViewById(R.id.country_selector);
    progressContainer = (ViewGroup) dialogView.findViewById(R.id.progress_bar);
    countryCodeInput = (EditText) dialogView.findViewById(R.id.country_code);
    loginButton = (Button) dialogView.findViewById(R.id.login_button);
    facebookButton = dialogView.findViewById(R.id.facebook_button);

    // Rows whose key consists only of hyphens act as separators, so they are reported as disabled
    // and cannot be tapped in the picker list.
    countryAdapter = new SimpleListAdapter() {
      @Override
      public boolean isEnabled(int position) {
        // don't enable separator rows
        return !Pattern.matches("-*", (CharSequence) ((Entry) getItem(position)).getKey());
      }

      @Override
      public boolean areAllItemsEnabled() {
        return false;
      }
    };
    // Only SimpleImmutableEntry items get this renderer, and it reuses the recycled row view when
    // one is passed in.
    countryAdapter.registerDelegate(SimpleImmutableEntry.class, new ItemRenderDelegate() {
      @Override
      public View onRenderItem(int position, Object data, View view, ViewGroup parent) {
        Entry<String, String> country = (Entry<String, String>) data;
        if (view == null) {
          view = getActivity().getLayoutInflater().inflate(R.layout.listitem_country, parent, false);
        }
        return CountryUtils.bindCountryView(view, country);
      }
    });

    passwordInput.setTypeface(Typeface.DEFAULT);
    // Returning false lets the keyboard still run its default Done handling after submitLogin has
    // run.
    passwordInput.setOnEditorActionListener(new OnEditorActionListener() {
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          submitLogin();
        }
        return false;
      }
    });

    // Prefill the phone number from the SIM, if possible
    try {
      // libphonenumber is called with a null region, so parsing only works when the SIM number is
      // in international form with a leading plus. A missing number, a denied permission or a
      // parse error lands in the catch, and the field is left empty. On success only the national
      // part goes into the field, for example "+447700900123" becomes "7700900123".
      TelephonyManager phoneMgr = (TelephonyManager)
          getActivity().getSystemService(Context.TELEPHONY_SERVICE);
      PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
      Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phoneMgr.getLine1Number(), null);
      phoneInput.setText(String.valueOf(phoneNumber.getNationalNumber()));
    } catch (Throwable ignored) {
    }

    countrySelector.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        pickCountry();
        Analytics.getInstance().track("sign_in.country_code.name", null, true);
      }
    });
    countryCodeInput.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        pickCountry();
        Analytics.getInstance().track("sign_in.country_code.code", null, true);
      }
    });
    loginButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        submitLogin();
      }
    });
    facebookButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        loginWithFacebook();
      }
    });

    // Fills the country fields from the saved choice or the device country. If neither exists, it
    // starts the country load, which opens the picker once the list arrives.
    applySelectedCountry();
    KeyboardUtils.show(phoneInput);

    // The matching unregister happens in onDestroy.
    EventBus.getDefault().register(this);
    hideProgress();

    // The listeners are attached after the SIM prefill and the country setup, so setText calls
    // made during setup do not count as the user's first edit.
    phoneInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (!phoneNumberTracked) {
          phoneNumberTracked = true;
          Analytics.getInstance().track("sign_in.phone_number", null, true);
        }
      }
    });
    passwordInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        if (!passwordTracked) {
          passwordTracked = true;
          Analytics.getInstance().track("sign_in.password", null, true);
        }
      }
    });

    return dialog;
  }

  /**
   * Stores the chosen entry and refreshes both country fields right away. This is called from the
   * picker dialog.
   */
  public void setSelectedCountry(Entry<String, String> selectedCountry) {
    this.selectedCountry = selectedCountry;
    applySelectedCountry();
  }

  /**
   * The null checks on the views let this run before the dialog views exist. When a country is
   * known, the selector shows its name and the code field shows "+" plus the value, for example
   * "+44".
   */
  protected void applySelectedCountry() {
    // If no selected country, fall back to the device's default country
    if (selectedCountry == null) {
      selectedCountry = DeviceUtils.getDeviceCountry();
    }

    if (selectedCountry == null) {
      // no default country available; load the list of countries
      loadCountries();
    } else {
      if (countrySelector != null) {
        countrySelector.setText(selectedCountry.getKey());
      }
      if (countryCodeInput != null) {
        countryCodeInput.setText(selectedCountry != null ? "+" + selectedCountry.getValue() : "");
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    createdTime = System.currentTimeMillis();
  }

  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    App.getInstance().setCurrentScreen(ScreenName.SIGN_IN);

    // if the phone number field already has a number, focus on password
    if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getText())) {
      passwordInput.requestFocus();
      // The soft keyboard is shown after a 200 ms delay so that the focus change to the password
      // field takes effect first. The activity is checked again because the fragment may have been
      // detached by then.
      passwordInput.postDelayed(new Runnable() {
        @Override
        public void run() {
          Activity activity = getActivity();
          if (activity != null) {
            InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
          }
        }
      }, 200);
    }

    // Logs the back key once per press, on the key-up event. Returning false leaves the default
    // back handling in place.
    getDialog().setOnKeyListener(new OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
            && event.getAction() != KeyEvent.ACTION_DOWN) {
          Analytics.getInstance().track("sign_in.back", null, true);
        }
        return false;
      }
    });

    if (!sessionStarted) {
      sessionStarted = true;
    }

    // Each flag is "1" when that field already holds a value, whether from the device country or
    // from the SIM prefill.
    HashMap<String, String> properties = new HashMap<String, String>();
    properties.put("country_code_auto_fill", selectedCountry == null ? "0" : "1");
    properties.put("phone_number_auto_fill", TextUtils.isEmpty(phoneInput.getText()) ? "0" : "1");

    Analytics.getInstance().track("sign_in", properties, true);
  }

  @Override
  public void onPause() {
    super.onPause();
    App.getInstance().setCurrentScreen((ScreenName) null);
  }

  /**
   * The selector is disabled while the list loads or the picker is open, so repeated taps don't
   * start more loads or dialogs. It is enabled again when a country is picked or the picker is
   * cancelled.
   */
  protected void pickCountry() {
    countrySelector.setEnabled(false);
    if (countryAdapter.getCount() == 0) {
      loadCountries();
    } else {
      showCountryDialog();
    }
  }

  /**
   * The country resources are read on the thread pool, and onPostExecute runs on the main thread,
   * where it fills the adapter and calls pickCountry again. That second call sees a non-empty
   * adapter and shows the dialog.
   */
  protected void loadCountries() {
    new AsyncTask<Void, Void, List<Entry<String, String>>>() {
      @Override
      protected List<Entry<String, String>> doInBackground(Void... p) {
        return loadInBackground(p);
      }

      @Override
      protected void onPostExecute(List<Entry<String, String>> countries) {
        showCountries(countries);
      }

      protected List<Entry<String, String>> loadInBackground(Void... p) {
        return CountryUtils.loadCountries(getResources());
      }

      protected void showCountries(List<Entry<String, String>> countries) {
        countryAdapter.setItems(countries);
        pickCountry(); // reset and retry
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  protected void showCountryDialog() {
    new AlertDialog.Builder(getActivity())
        .setAdapter(countryAdapter, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Entry<String, String> c = (Entry<String, String>) countryAdapter.getItem(which);
            // Separator rows are skipped here as well. A tap on one leaves the selection and the
            // selector state unchanged.
            if (!Pattern.matches("-*", (CharSequence) c.getKey())) { // separator?
              setSelectedCountry(c);
              countrySelector.setEnabled(true);
            }
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            countrySelector.setEnabled(true);
          }
        })
        .show();
  }

  /**
   * Validates the input locally before anything goes to the network. All field errors are gathered
   * into one toast joined by newlines, and the analytics map flags each failing check with "1".
   */
  protected void submitLogin() {
    String phone = phoneInput.getText().toString();
    String countryCode = countryCodeInput.getText().toString();
    String password = passwordInput.getText().toString();
    Resources resources = getResources();

    String pn = null;
    List<String> errors = new ArrayList<String>();

    HashMap<String, String> data = new HashMap<String, String>();
    data.put("phone_number_error", "0");
    data.put("password_error", "0");
    data.put("network_error", "0");
    data.put("not_exist_error", "0");

    // An empty code or an empty number skips parsing completely. Otherwise the two are joined as
    // typed, for example "+44" and "7700900123" give "+447700900123", and a null result from parse
    // counts as an invalid number.
    if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phone)) {
      errors.add(resources.getString(R.string.e_invalid_phonenumber));
      data.put("phone_number_error", "1");
    } else {
      pn = PhoneNumberUtils.parse(countryCode + phone);
      if (pn == null) {
        errors.add(resources.getString(R.string.e_invalid_phonenumber));
        data.put("phone_number_error", "1");
      }
    }

    if (TextUtils.isEmpty(password)) {
      errors.add(resources.getString(R.string.p01_d01_invalid_password));
      data.put("password_error", "1");
    }

    // The connectivity check only runs once the fields are valid, so a form that fails validation
    // never reports a network error.
    if (errors.size() > 0) {
      showToast(TextUtils.join("\n", errors));
      Analytics.getInstance().track("sign_in.continue.error", data, true);
      return;
    } else if (!ConnectivityUtils.isOnline()) {
      showErrorRes(R.string.t_bad_network);
      data.put("network_error", "1");
      Analytics.getInstance().track("sign_in.continue.error", data, true);
      return;
    }

    // Showing progress and disabling the button before the request is queued blocks a second
    // submit. The outcome arrives later as an AuthResultEvent or an AuthErrorEvent.
    showProgress();
    loginButton.setEnabled(false);
    App.getInstance().getRequestQueue().enqueue(new SignInRequest(pn, password));
    Analytics.getInstance().track("sign_in.continue.valid", null, true);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    callbackManager.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The callback is registered on the shared LoginManager on every tap, and the login starts from
   * this fragment so that its result comes back through onActivityResult.
   */
  protected void loginWithFacebook() {
    LoginManager.getInstance().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>() {
          @Override
          public void onSuccess(LoginResult loginResult) {
            // On success, the current AccessToken supplies the token and the user id. The user id
            // goes on as the second argument of submitCredentials.
            String token = AccessToken.getCurrentAccessToken().getToken();
            String userId = AccessToken.getCurrentAccessToken().getUserId();
            loginProvider = "facebook";
            submitCredentials(token, userId, "facebook");
            Analytics.getInstance().track("sign_in.facebook.success", null, true);
          }

          @Override
          public void onCancel() {
            hideProgress();
            showErrorRes(R.string.e_cancel_by_user);
            Analytics.getInstance().track("sign_in.facebook.cancel", null, true);
          }

          @Override
          public void onError(FacebookException exception) {
            hideProgress();
            showErrorRes(R.string.e_unable_reach_social_network);
            Analytics.getInstance().track("sign_in.facebook.error", null, false);
          }
        });
    LoginManager.getInstance().logInWithReadPermissions(SignInDialog.this, Arrays.asList("public_profile", "user_birthday"));
    Analytics.getInstance().track("sign_in.facebook", null, true);
  }

  /**
   * Only the second argument reaches the FacebookSignInRequest. The button stays disabled until
   * hideProgress runs, for example on a sign-in failure.
   */
  protected void submitCredentials(String login, String pass, String provider) {
    loginButton.setEnabled(false);
    App.getInstance().getRequestQueue().enqueue(new FacebookSignInRequest(pass));
  }

  /**
   * While a request is in flight, the form is hidden but keeps its layout space, and the dialog
   * cannot be cancelled.
   */
  public void showProgress() {
    setCancelable(false);
    formContainer.setVisibility(View.INVISIBLE);
    progressContainer.setVisibility(View.VISIBLE);
    loginButton.setEnabled(false);
  }

  /**
   * Restores the form, removes the spinner from the layout and allows cancelling again. It is also
   * called during setup so the dialog starts with the form visible.
   */
  public void hideProgress() {
    setCancelable(true);
    formContainer.setVisibility(View.VISIBLE);
    progressContainer.setVisibility(View.GONE);
    loginButton.setEnabled(true);
  }

  /**
   * Only the SIN_IN_SUCCESS action moves on. Any other action on this event is ignored.
   */
  public void onEvent(final AuthResultEvent authResult) {
    if ("SIGN_IN_SUCCESS".equals(authResult.getAction())) {
      continueAfterSignIn(loginProvider);
    }
  }

  /**
   * EventBus delivers onEvent on the thread that posted the event, so the UI work is sent to the
   * activity's UI thread. The analytics call stays on the delivering thread. The map marks only
   * not_exist_error.
   */
  public void onEvent(final AuthErrorEvent authError) {
    if ("SIGN_IN_FAILURE".equals(authError.getAction())) {
      final String message = authError.getMessage();

      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          showToast(message);
          hideProgress();
          phoneInput.requestFocus();
        }
      });

      HashMap<String, String> data = new HashMap<String, String>();
      data.put("phone_number_error", "0");
      data.put("password_error", "0");
      data.put("network_error", "0");
      data.put("not_exist_error", "1");
      Analytics.getInstance().track("sign_in.continue.error", data, true);
    }
  }

  protected void showErrorRes(int resId) {
    showToast(getActivity().getString(resId));
  }

  /**
   * Posts to the main looper so callers on any thread can show a toast. The activity is read when
   * the Runnable runs, not when it is posted.
   */
  protected void showToast(final String message) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
      }
    });
  }


  /**
   * When online, the sign-in waits for the FriendRequestsEvent that follows the friend fetch. When
   * offline, it finishes at once without syncing.
   */
  protected void continueAfterSignIn(String provider) {
    if (ConnectivityUtils.isOnline()) {
      App.getInstance().getRequestQueue().enqueue(new FriendsSyncRequest());
      requestProfile();
    } else {
      completeSignIn();
    }
  }
  

  protected void requestProfile() {
    App.getInstance().getRequestQueue().enqueue(new FetchFriendsRequest());
  }

  /**
   * A non-empty list goes to the new-user actions screen along with the requests. An empty list
   * finishes the normal way.
   */
  public void onEvent(FriendRequestsEvent event) {
    // if anyone sent friend requests, show the new user actions screen
    if (event.friendRequests.size() > 0) {
      showNewUserActions(event.friendRequests);
    } else {
      completeSignIn();
    }
  }

  protected void completeSignIn() {
    openAppAndFinish();
  }

  /**
   * Clears the first-launch flag, then opens the launcher and finishes the host activity with
   * RESULT_OK.
   */
  protected void openAppAndFinish() {
    AppSettings.getInstance().setFirstLaunch(false);
    startActivity(new Intent(getActivity(), AppLaunchActivity.class));
    getActivity().setResult(Activity.RESULT_OK);
    getActivity().finish();
  }


  /**
   * Mirrors openAppAndFinish but starts the new-user actions screen with the sign-in launch
   * source, and it leaves the first-launch flag unchanged.
   */
  protected void showNewUserActions(List<FriendRequest> requests) {
    startActivity(NewUserActionsActivity.createIntent(getActivity(), NewUserActionsActivity.LaunchSource.SignIn, requests));
    getActivity().setResult(Activity.RESULT_OK);
    getActivity().finish();
  }
}
