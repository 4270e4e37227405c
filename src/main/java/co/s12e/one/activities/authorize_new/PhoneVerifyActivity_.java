/*
 * Adds intent-extra loading, view binding and main-thread dispatch to PhoneVerifyActivity. Extras
 * are copied into the parent's fields before the parent's onCreate runs, so they are ready there.
 * Setting the content view binds six views, attaches a code-text watcher and then runs setupViews.
 * The parent's @UiThread methods are overridden to run on the main thread through handler_. The
 * three event handlers marked REUSE run inline when already on the main thread; the other four
 * methods are always posted.
 */
package co.s12e.one.activities.authorize_new;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.events.ApiErrorEvent;
import co.s12e.one.events.SignUpEvent;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;

import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhoneVerifyActivity_
    extends PhoneVerifyActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed globally only while the parent's onCreate runs,
        // then the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are bound only after this call, so they are still null during the parent's
        // onCreate.
        setContentView(R.layout.page_authorize_phone_verify);
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are loaded before super.onCreate, so the parent's fields are already filled when
        // its onCreate runs.
        loadIntentExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below platform level 5 the back key is forwarded to onBackPressed by hand, so the
        // parent's back rules still apply there.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        codeInput = ((EditText) hasViews.findViewById(R.id.code_input));
        pageIndicator = ((CirclePageIndicator) hasViews.findViewById(R.id.titles));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.view_pager));
        continueButton = ((Button) hasViews.findViewById(R.id.continue_button));
        countdownView = ((TextView) hasViews.findViewById(R.id.countdown_view));
        // The retry button is kept as a plain View, since only its visibility and click listener
        // are used.
        retryButton = hasViews.findViewById(R.id.retry_button);
        {
            // Text changes in code_input reach onCodeTextChanged through this watcher, which is
            // added before setupViews adds the parent's analytics watcher.
            final TextView view = ((TextView) hasViews.findViewById(R.id.code_input));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        PhoneVerifyActivity_.this.onCodeTextChanged(s, view);
                    }

                });
            }
        }
        // setupViews runs only after all six view fields and the watcher are in place, since it
        // reads codeInput and configures the other views.
        setupViews();
    }

    private void loadIntentExtras() {
        // Only keys present in the extras overwrite a field; a missing key keeps the field's
        // current value, null or 0 for a fresh activity.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("social_id")) {
                socialId = extras_.getString("social_id");
            }
            if (extras_.containsKey("avatar_source")) {
                avatarSource = extras_.getString("avatar_source");
            }
            if (extras_.containsKey("gender")) {
                gender = extras_.getString("gender");
            }
            if (extras_.containsKey("code")) {
                verificationCode = extras_.getString("code");
            }
            if (extras_.containsKey("password")) {
                password = extras_.getString("password");
            }
            if (extras_.containsKey("avatar")) {
                avatar = extras_.getString("avatar");
            }
            if (extras_.containsKey("phone")) {
                phone = extras_.getString("phone");
            }
            if (extras_.containsKey("email")) {
                email = extras_.getString("email");
            }
            if (extras_.containsKey("platform")) {
                platform = extras_.getString("platform");
            }
            if (extras_.containsKey("birthday")) {
                // The birthday is read as a long in epoch milliseconds, matching what
                // finishWithResult puts back.
                birthday = extras_.getLong("birthday");
            }
            if (extras_.containsKey("name")) {
                name = extras_.getString("name");
            }
            if (extras_.containsKey("social_token")) {
                socialToken = extras_.getString("social_token");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent reloads the extras, overwriting fields for every key the new intent
        // carries.
        loadIntentExtras();
    }

    @Override
    public void onEvent(final SignUpEvent signUpEvent) {
        // If already on the main thread the parent runs inline and in order; otherwise it is
        // posted and runs later.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onEvent(signUpEvent);
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    PhoneVerifyActivity_.super.onEvent(signUpEvent);
                }

            });
        }
    }

    @Override
    public void fillCode(final String code) {
        // Always posted, even from the main thread, so the code is filled and submitted after the
        // current call returns.
        handler_.post(new Runnable() {


            public void run() {
                PhoneVerifyActivity_.super.fillCode(code);
            }

        });
    }

    @Override
    public void onEvent(final ApiErrorEvent event) {
        // Always posted, so continueAfterSignUp runs on the main thread whatever thread posted the
        // error.
        handler_.post(new Runnable() {


            public void run() {
                PhoneVerifyActivity_.super.onEvent(event);
            }

        });
    }

    @Override
    public void hideRetryButton() {
        handler_.post(new Runnable() {


            public void run() {
                PhoneVerifyActivity_.super.hideRetryButton();
            }

        });
    }

    @Override
    public void onEvent(final AuthResultEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onEvent(event);
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    PhoneVerifyActivity_.super.onEvent(event);
                }

            });
        }
    }

    @Override
    public void onEvent(final AuthErrorEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onEvent(event);
        } else {
            handler_.post(new Runnable() {


                public void run() {
                    PhoneVerifyActivity_.super.onEvent(event);
                }

            });
        }
    }

    @Override
    public void updateCountdown(final long second) {
        // Posted for each tick, so the countdown label can be updated from any thread the timer
        // uses.
        handler_.post(new Runnable() {


            public void run() {
                PhoneVerifyActivity_.super.updateCountdown(second);
            }

        });
    }

    @Override
    public void showRetryButton() {
        // Posted like the other UI updates; it runs after any earlier queued countdown updates.
        handler_.post(new Runnable() {


            public void run() {
                PhoneVerifyActivity_.super.showRetryButton();
            }

        });
    }

}
