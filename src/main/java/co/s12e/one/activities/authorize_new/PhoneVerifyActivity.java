/*
 * Second step of phone sign-up: collects the SMS verification code and submits the sign-up.
 * Sign-up data arrives as intent extras. A SignUpEvent with name 0 starts the countdown, replaces
 * that data and submits. After a successful sign-up it syncs and fetches friends, then opens
 * either the new-user actions screen or the app launch screen. An auto-read SMS code fills the
 * input and submits at once. Leaving early returns all current and dialog-edited data through
 * finishWithResult. Results and errors arrive as EventBus events.
 */
package co.s12e.one.activities.authorize_new;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.events.ApiErrorEvent;
import co.s12e.one.events.SignUpEvent;
import co.s12e.one.common.DeprecatedActivity;
import co.s12e.one.common.ScreenName;
import co.s12e.one.v2.features.Authorization.requests.FacebookSignInRequest;
import co.s12e.one.v2.features.Authorization.requests.SignUpRequest;
import co.s12e.one.v2.features.Authorization.requests.RequestPhoneTokenRequest;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.DialogUtils;
import co.s12e.one.utils.DeviceUtils;
import co.s12e.one.v2.events.FriendRequestsEvent;
import co.s12e.one.utils.ConnectivityUtils;
import co.s12e.one.v2.features.AppLauncher.AppLaunchActivity;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;
import co.s12e.one.v2.features.Authorization.CountdownTimer;
import co.s12e.one.v2.features.Authorization.SmsCodeReceiver;
import co.s12e.one.v2.features.FTUE.NewUserActionsActivity;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.network.FriendsSyncRequest;
import co.s12e.one.v2.network.FetchFriendsRequest;

import com.facebook.AccessToken;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.page_authorize_phone_verify)
public class PhoneVerifyActivity extends DeprecatedActivity {

    /**
     * Each extra is sent back under the same key by finishWithResult. verificationCode is only
     * checked for being non-empty before sign-up; the code actually sent is the one typed into
     * codeInput.
     */
    @Extra("code")
    public String verificationCode;

    @Extra("phone")
    public String phone;

    @Extra("name")
    public String name;

    @Extra("email")
    public String email;

    @Extra("gender")
    public String gender;

    /**
     * Epoch milliseconds. 0 means unset: showSignUpDialogIfNeeded then opens the dialog and
     * submitSignUp refuses to submit.
     */
    @Extra("birthday")
    public long birthday;

    @Extra("password")
    public String password;

    @Extra("avatar")
    public String avatar;

    @Extra("avatar_source")
    protected String avatarSource;

    @Extra("platform")
    protected String platform;

    @Extra("social_id")
    protected String socialId;

    @Extra("social_token")
    protected String socialToken;

    @ViewById(R.id.code_input)
    protected EditText codeInput;

    @ViewById(R.id.continue_button)
    protected Button continueButton;

    @ViewById(R.id.view_pager)
    protected ViewPager viewPager;

    @ViewById(R.id.titles)
    CirclePageIndicator pageIndicator;

    @ViewById(R.id.retry_button)
    protected View retryButton;

    @ViewById(R.id.countdown_view)
    protected TextView countdownView;

    /**
     * Feeds the two intro pages shown in viewPager; created in setupViews.
     */
    protected PagerAdapter pagerAdapter;

    /**
     * Created lazily by showSignUpDialogIfNeeded. Its non-empty values override the extras in
     * finishWithResult.
     */
    private SignUpDialog signUpDialog;

    private SmsCodeReceiver smsReceiver;

    private CountdownTimer countdownTimer;

    /**
     * Set on the first onResume and never cleared.
     */
    boolean resumed = false;

    /**
     * Set when an accepted SignUpEvent is handled. The verification_duration values in analytics
     * are measured in whole seconds from this time.
     */
    private long verifyStartTime;

    /**
     * True once the SMS receiver filled the code. Reported as verification_auto_full on success.
     */
    private boolean autoFilled = false;

    /**
     * Saved across recreation. While true, back leaves the screen and the dialog is not shown
     * again.
     */
    private boolean signUpDialogShown = false;

    private TextWatcher textWatcher;

    /**
     * Set right after the SMS token request is enqueued. sms_latency is measured from this time.
     */
    private long requestTime;

    /**
     * Makes sure the code-edit analytics event is sent at most once.
     */
    private boolean codeEdited = false;

    long startTime = 0;

    // The menu key is swallowed on this screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole lifetime and unregistered in onDestroy, so events
        // handled here also arrive while paused.
        EventBus.getDefault().register(this);

        if (null != savedInstanceState) {
            // Restoring the flag keeps a recreated activity from opening the sign-up dialog again.
            signUpDialogShown = savedInstanceState.getBoolean("isSignUpDialogShown", false);
        }

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
        }
        App.getInstance().setCurrentScreen(ScreenName.PHONE_VERIFICATION);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The cast selects the ScreenName overload for the null argument, clearing the current
        // screen while paused.
        App.getInstance().setCurrentScreen((ScreenName) null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSignUpDialogShown", signUpDialogShown);
    }

    @Override
    public void onDestroy() {
        // Context and listener are cleared, so the receiver keeps no reference to this finished
        // activity.
        if (null != smsReceiver) {
            smsReceiver.unregister();
            smsReceiver.setContext(null);
            smsReceiver.setListener(null);
            smsReceiver = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Unregistered last, after the receiver and timer are stopped.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        boolean backDisabled = false;
        // Back only works once the sign-up dialog was shown or the retry button is visible. For
        // example, before the countdown ends with no dialog, a press shows a toast, stays, and
        // logs back_disabled "1"; after the countdown, the press finishes with back_disabled "0".
        if (!(signUpDialogShown || View.VISIBLE == retryButton.getVisibility())) {
            backDisabled = true;
            showToast(R.string.p03_back_button_no_response);
        } else {
            finishWithResult();
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("back_disabled", backDisabled ? "1" : "0");
        Analytics.getInstance().track("sign_up.verification.back", params, true);
    }

    @AfterViews
    public void setupViews() {
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });

        // Try again leaves through finishWithResult, returning the current data to the caller.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
                Analytics.getInstance().track("sign_up.verification.try_again", null, true);
            }
        });
        // Sets the initial button state; afterwards onCodeTextChanged keeps it in step with the
        // input.
        continueButton.setEnabled(!TextUtils.isEmpty(codeInput.getText()));

        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);

        // Only page selections are tracked; scroll callbacks do nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Analytics.getInstance().track("sign_up.verification.slides", null, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // codeEdited keeps the analytics event to the first text change. fillCode removes
                // this watcher, so an auto-filled code never counts as an edit.
                if (!codeEdited) {
                    codeEdited = true;
                    Analytics.getInstance().track("sign_up.verification.code", null, true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        codeInput.addTextChangedListener(textWatcher);

        // The SMS listener and token request start once the views are bound. The dialog check
        // follows, so the code request goes out even if sign-up data is missing.
        startSmsListener();
        showSignUpDialogIfNeeded();
    }

    @AfterTextChange(R.id.code_input)
    protected void onCodeTextChanged(Editable editable, TextView view) {
        // Continue is enabled exactly when the code field is non-empty. This watcher stays
        // attached even after fillCode removes the analytics watcher.
        continueButton.setEnabled(!TextUtils.isEmpty(editable));
    }

    protected void showSignUpDialogIfNeeded() {
        if (!signUpDialogShown) {
            // Email is not required. Any empty avatar, name, password or gender, or a zero
            // birthday, opens the dialog.
            if (TextUtils.isEmpty(avatar) || TextUtils.isEmpty(name) || TextUtils.isEmpty(password) ||
                    TextUtils.isEmpty(password) || TextUtils.isEmpty(gender) || 0 == birthday) {
                // The dialog instance is reused, so values already entered survive a second show.
                if (null == signUpDialog) {
                    signUpDialog = new SignUpDialog();
                }
                signUpDialog.show(getSupportFragmentManager(), null);
                signUpDialogShown = true;
            }
        }
    }

    @UiThread
    protected void fillCode(final String code) {
        // The analytics watcher is removed before setText, so the filled code is not counted as a
        // user edit.
        autoFilled = true;
        codeInput.removeTextChangedListener(textWatcher);
        codeInput.setText(code);
        // An auto-filled code is submitted at once, without waiting for Continue.
        continueVerification(true);
    }

    @UiThread
    protected void updateCountdown(long second) {
        // The format string receives the seconds value, e.g. 60 on the first call from
        // startCountdownTimer.
        countdownView.setText(getString(R.string.p03_count_down, second));
    }

    @UiThread
    protected void hideRetryButton() {
        retryButton.setVisibility(View.GONE);
    }

    @UiThread
    protected void showRetryButton() {
        // The countdown is hidden when retry appears, and retry being visible also lets back leave
        // the screen.
        retryButton.setVisibility(View.VISIBLE);
        countdownView.setVisibility(View.GONE);
    }

    protected void onContinueClicked() {
        continueVerification(false);
    }

    protected void continueVerification(boolean sms) {
        // Offline, no request is sent: the user sees a toast and analytics gets error "1" with the
        // elapsed seconds, e.g. 12 after 12,500 ms.
        if (ConnectivityUtils.isOnline()) {
            submitSignUp();
        } else {
            showToast(R.string.t_bad_network);
            long timeCounter = (System.currentTimeMillis() - verifyStartTime) / 1000;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("verification_duration", timeCounter + "");
            params.put("error", "1");
            Analytics.getInstance().track("sign_up.verification.continue.error", params, true);
        }
    }

    /**
     * Stores the given profile values and leaves at once through finishWithResult, which returns
     * them to the caller.
     */
    protected void applySignUpData(String avatar, String avatarSource, String name, String gender, long birthday, String platform) {
        this.name = name;
        this.avatar = avatar;
        this.avatarSource = avatarSource;
        this.gender = gender;
        this.birthday = birthday;
        this.platform = platform;

        finishWithResult();
    }

    protected void finishWithResult() {
        // Starts from the activity's own fields, so values the caller sent come back even if
        // nothing was edited.
        Intent data = new Intent();
        data.putExtra("phone", phone);
        data.putExtra("code", verificationCode);
        data.putExtra("name", name);
        data.putExtra("gender", gender);
        data.putExtra("birthday", birthday);
        data.putExtra("password", password);
        data.putExtra("avatar", avatar);
        // The same key as the incoming extra, so PhoneInputActivity hands it to the next round.
        data.putExtra("avatar_source", avatarSource);
        data.putExtra("platform", platform);
        data.putExtra("social_id", socialId);
        data.putExtra("social_token", socialToken);
        data.putExtra("email", email);

        // Only non-empty dialog values replace the fields, so a blank dialog entry never wipes the
        // data already passed in.
        if (signUpDialog != null) {
            String newName = signUpDialog.getName();
            if (!TextUtils.isEmpty(newName)) {
                data.putExtra("name", newName);
            }

            String email = signUpDialog.getEmail();
            if (!TextUtils.isEmpty(email)) {
                data.putExtra("email", email);
            }

            String newGender = signUpDialog.getGender();
            if (!TextUtils.isEmpty(newGender)) {
                data.putExtra("gender", newGender);
            }

            String newAvatar = signUpDialog.getAvatarUrl();
            if (!TextUtils.isEmpty(newAvatar)) {
                data.putExtra("avatar", newAvatar);
                // The avatar source is replaced only together with a new avatar URL, keeping the
                // two paired.
                data.putExtra("avatar_source", signUpDialog.getAvatarSource());
            }
            String socialPlatform = signUpDialog.loginProvider;
            if (!TextUtils.isEmpty(socialPlatform)) {
                data.putExtra("platform", socialPlatform);
            }

            Date birthday = signUpDialog.getBirthday();
            if (birthday != null) {
                data.putExtra("birthday", birthday.getTime());
            }
        }

        // The result code is RESULT_CANCELED even though data is attached. Success paths use
        // RESULT_OK instead.
        PhoneVerifyActivity.this.setResult(RESULT_CANCELED, data);
        PhoneVerifyActivity.this.finish();
    }

    protected void startSmsListener() {
        // The listener is set before register, so a code read right after registration is not
        // lost.
        smsReceiver = new SmsCodeReceiver(PhoneVerifyActivity.this);
        smsReceiver.setListener(new SmsCodeReceiver.SmsCodeListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onCodeReceived(String code) {
                // Latency is whole seconds since the token request, e.g. 8 for a code arriving
                // 8,400 ms later.
                long timeCounter = (System.currentTimeMillis() - requestTime) / 1000;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("sms_latency", "" + timeCounter);
                Analytics.getInstance().track("sign_up.receive_sms", params, false);

                fillCode(code);
            }
        });
        smsReceiver.register();
        // The SMS token request goes out only after the receiver is registered, and requestTime is
        // taken just after enqueuing.
        App.getInstance().getRequestQueue().enqueue(new RequestPhoneTokenRequest(phone, "sms"));
        requestTime = System.currentTimeMillis();
    }

    protected void startCountdownTimer() {
        // The timer starts at 59 while the view is first set to 60, so the display starts one step
        // above the timer's own count.
        countdownTimer = new CountdownTimer(59L);
        updateCountdown(60L);
        // Each tick updates the label. When the timer finishes, the retry button replaces the
        // countdown; when it starts, retry is hidden.
        countdownTimer.setListener(new CountdownTimer.CountdownListener() {
            @Override
            public void onTick(long time) {
                updateCountdown(time);
            }

            @Override
            public void onFinish() {
                showRetryButton();
            }

            @Override
            public void onStart() {
                hideRetryButton();
            }
        });
        countdownTimer.start();
    }

    protected void submitSignUp() {
        String code = codeInput.getText().toString();
        // Every listed field must be non-empty, and the birthday non-zero, before anything is
        // sent; email, avatar and socialId may be empty.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(gender) && 0 != birthday &&
                !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(verificationCode)) {
            showProgress(R.string.p03_progressing);
            // The birthday pattern comes from a string resource, so the submitted date text
            // follows whatever pattern that resource holds.
            final String BIRTHDAY_FORMAT = getString(R.string.p_birthday);
            SimpleDateFormat sdf = new SimpleDateFormat(BIRTHDAY_FORMAT);
            Date birthdayDate = new Date(birthday);
            String birthdayString = sdf.format(birthdayDate);
            // The name is passed twice to SignUpRequest, once for each of its two name parameters.
            App.getInstance().getRequestQueue().enqueue(new SignUpRequest(phone, code, name, password, name, avatar, gender, birthdayString, email, socialId));
            // Continue stays disabled until a SIGN_UP_FAILURE event enables it again.
            continueButton.setEnabled(false);
        } else {
            // With incomplete data the progress indicator is hidden and nothing is sent.
            hideProgress();
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onEvent(SignUpEvent event) {
        // Only an event whose getName returns 0 is handled; any other value is ignored.
        if (0 == event.getName()) {
            startCountdownTimer();
            avatar = event.avatar;
            avatarSource = event.avatarSource;
            name = event.name;
            password = event.password;
            gender = event.gender;
            // A missing birthday becomes 0, which makes the following submitSignUp skip the
            // request.
            birthday = (null == event.birthday) ? 0 : event.birthday.getTime();
            platform = event.platform;
            email = event.email;
            // The flag is cleared, so back is disabled again until the retry button appears.
            signUpDialogShown = false;
            submitSignUp();
            // verifyStartTime is set after submitSignUp, so durations are measured from the
            // submission attempt.
            verifyStartTime = System.currentTimeMillis();
            Analytics.getInstance().track("sign_up.verification", null, true);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onEvent(AuthResultEvent event) {
        if ("SIGN_UP_SUCCESS".equals(event.getAction())) {
            // A non-empty platform means a social sign-up, which continues with the Facebook
            // sign-in request instead of the friends sync.
            if (!TextUtils.isEmpty(platform)) {
                loginWithFacebook();
            } else {
                continueAfterSignUp();
            }

            long timeInVerification = (System.currentTimeMillis() - verifyStartTime) / 1000;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("verification_auto_full", autoFilled ? "1" : "0");
            params.put("verification_duration", "" + timeInVerification);
            // sign_up_duration counts whole seconds since the sign-up time stored in AppSettings.
            params.put("sign_up_duration", "" + (System.currentTimeMillis() - AppSettings.getInstance().getSignUpTime()) / 1000);
            Analytics.getInstance().track("sign_up.verification.continue.valid", params, true);
        }
    }

    @UiThread(propagation = UiThread.Propagation.REUSE)
    public void onEvent(AuthErrorEvent event) {
        if ("SIGN_UP_FAILURE".equals(event.getAction())) {
            hideProgress();
            // Continue is enabled again so the user can correct the code and resubmit.
            continueButton.setEnabled(true);
            String error = "999";
            // Code 1 shows the incorrect-code alert and is logged as error "10"; any other code
            // shows the event's message and is logged as "999".
            if (1 == event.getCode()) {
                DialogUtils.showAlert(PhoneVerifyActivity.this,
                        getString(R.string.p03_incorrect_verification_code),
                        getString(R.string.p03_incorrect_verification_code_description),
                        getString(R.string.t_ok));
                error = "10";
            } else {
                showToast(event.getMessage());
            }

            long timeInVerification = (System.currentTimeMillis() - verifyStartTime) / 1000;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("verification_duration", "" + timeInVerification);
            params.put("error", error);
            Analytics.getInstance().track("sign_up.verification.continue.error", params, true);
        }
    }

    protected void loginWithFacebook() {
        // The token is read but not sent; only the user id from the current Facebook access token
        // goes into the sign-in request.
        String token = AccessToken.getCurrentAccessToken().getToken();
        String socialId = AccessToken.getCurrentAccessToken().getUserId();
        App.getInstance().getRequestQueue().enqueue(new FacebookSignInRequest(socialId));
    }

    @UiThread
    public void onEvent(ApiErrorEvent event) {
        // The toast appears only for name -1, but continueAfterSignUp runs for every
        // ApiErrorEvent.
        if (-1 == event.getName()) {
            showToast("error(" + event.getErrorCode() + "):" + event.getErrorMessage());
        }
        continueAfterSignUp();
    }

    protected void continueAfterSignUp() {
        // Offline, the friend requests are skipped and the app opens directly.
        if (ConnectivityUtils.isOnline()) {
            App.getInstance().getRequestQueue().enqueue(new FriendsSyncRequest());
            requestFriendsList();
        } else {
            proceedToApp();
        }
    }

    protected void requestFriendsList() {
        // Connectivity is checked again here. The FetchFriendsRequest result arrives as a
        // FriendRequestsEvent.
        if (ConnectivityUtils.isOnline()) {
            App.getInstance().getRequestQueue().enqueue(new FetchFriendsRequest());
        } else {
            proceedToApp();
        }
    }

    public void onEvent(FriendRequestsEvent event) {
        // Pending friend requests lead to the new-user actions screen; an empty list goes straight
        // to the app.
        if (event.friendRequests.size() > 0) {
            openNewUserActions(event.friendRequests);
        } else {
            proceedToApp();
        }
    }

    protected void proceedToApp() {
        finishToAppLaunch();
    }

    protected void finishToAppLaunch() {
        hideProgress();
        // Clearing the first-launch flag marks onboarding as done before the launch screen starts.
        AppSettings.getInstance().setFirstLaunch(false);
        startActivity(new Intent(this, AppLaunchActivity.class));
        // RESULT_OK tells the caller that sign-up completed, unlike the RESULT_CANCELED from
        // finishWithResult.
        setResult(RESULT_OK);
        finish();
    }

    protected void openNewUserActions(List<FriendRequest> requests) {
        hideProgress();
        // The friend requests are handed to the new screen together with the SignUp launch source.
        startActivity(NewUserActionsActivity.createIntent(this,
                NewUserActionsActivity.LaunchSource.SignUp, requests));
        setResult(RESULT_OK);
        finish();
    }

    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed page count: positions 0 and 1 are the only pages created.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return createPage(position);
        }

        protected Fragment createPage(int position) {
            Bundle args = new Bundle();
            args.putInt("position", position);
            // Every page is an IntroPage_ created with its position and mode 1.
            args.putInt("mode", 1);
            String className = IntroPage_.class.getName();
            return Fragment.instantiate(PhoneVerifyActivity.this, className, args);
        }
    }

}
