/*
 * Adds view binding and thread handling to PhoneInputActivity. onCreate inflates
 * page_authorize_phone_check, and each of the three setContentView overloads then notifies
 * onViewChanged. onViewChanged binds the five input views and runs the parent's setup. Results for
 * request code 61680 are routed to onVerifyResult. Both auth events are reposted onto the main
 * thread before the parent handles them.
 */
package co.s12e.one.activities.authorize_new;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PhoneInputActivity_
    extends PhoneInputActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: it fires onViewChanged each time a content view is set on this
     * activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every Runnable posted here runs on the UI thread whatever
     * thread posted it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed globally while the parent's onCreate runs, so
        // listener registration during that window goes to this activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous global notifier is restored so that registrations made later do not leak
        // into this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the bound view fields are still null while
        // the parent's onCreate runs.
        setContentView(R.layout.page_authorize_phone_check);
    }

    private void registerListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        // Below platform level 5 the framework does not route the back key to onBackPressed, so a
        // first, non-repeated back press is forwarded by hand.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up by id and cast to their widget types; a missing id leaves the field
        // null.
        countrySelector = ((EditText) hasViews.findViewById(R.id.country_selector));
        countryCodeInput = ((EditText) hasViews.findViewById(R.id.country_code));
        phoneInput = ((EditText) hasViews.findViewById(R.id.phone_input));
        continueButton = ((Button) hasViews.findViewById(R.id.continue_button));
        termsButton = ((TextView) hasViews.findViewById(R.id.terms_button));
        // setupCountryAdapter and setupViews run only after all five fields are assigned.
        setupCountryAdapter();
        setupViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only this request code is passed to onVerifyResult; results for any other code get
            // only the default handling.
            case 61680 :
                onVerifyResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(final AuthResultEvent e) {
        // The post happens even when already on the main thread, so the parent's handler runs
        // later, after the current call has returned.
        handler_.post(new Runnable() {


            public void run() {
                PhoneInputActivity_.super.onEvent(e);
            }

        });
    }

    @Override
    public void onEvent(final AuthErrorEvent e) {
        handler_.post(new Runnable() {


            public void run() {
                PhoneInputActivity_.super.onEvent(e);
            }

        });
    }

}
