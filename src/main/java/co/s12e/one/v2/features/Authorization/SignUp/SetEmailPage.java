/*
 * Email step of sign-up. When shown, the page searches device accounts on a background thread for
 * the first email-shaped name and fills the field with it. Continue stores the trimmed email in
 * AuthSession and calls updateProfile, while skip calls updateProfile without setting one. The
 * page finishes only when a SET_PROFILE_SUCCESS result arrives; INVALID_PROFILE shows a service
 * error instead. The skipped and autoFilled flags select the analytics event names and extras.
 */
package co.s12e.one.v2.features.Authorization.SignUp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import co.s12e.one.R;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.features.Authorization.BaseAuthorizeFragment;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;

import java.util.HashMap;
import java.util.regex.Pattern;

public class SetEmailPage extends BaseSignUpFragment {

    public SetEmailPage() { super(); }

    public SetEmailPage(StepListener listener) {
        super(listener);
    }

    /**
     * Set only after an account email is actually written into the field; reported as
     * email_auto_fill at submit, even if the text was edited afterwards.
     */
    boolean autoFilled = false;
    boolean skipped = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        contentView.findViewById(R.id.skip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Set on the skip tap, before the animation, so the result and error handlers
                // below can tell skip from continue.
                skipped = true;
                animateThen(v, new BaseAuthorizeFragment.AnimationEndListener() {
                    @Override
                    public void onFinished() {
                        // Skip neither stores an email nor calls submit; it only stops the button
                        // animation and sends the profile update.
                        stopButtonAnimation();
                        AuthSession.getInstance().updateProfile();
                        Analytics.getInstance().track("sign_up.email.skip", null, true);
                    }
                });
            }
        });
    }

    @Override
    public int getStep() {
        return 8;
    }

    @Override
    public boolean isInputValid() {
        String email = editText.getText().toString().trim();
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public int getLayoutId() {
        return R.layout.set_email_page;
    }

    @Override
    public void onShown() {
        // Runs on every showing, so a found account email replaces whatever the field holds each
        // time the page is shown.
        fillEmailFromAccounts();
        editText.requestFocus();
        Analytics.getInstance().track("sign_up.email", null, false);
    }

    protected void fillEmailFromAccounts() {
        // executeOnExecutor uses the thread pool, so this search does not queue behind other
        // AsyncTasks on the serial executor.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return findAccountEmail(voids);
            }

            @Override
            protected void onPostExecute(String s) {
                onEmailFound(s);
            }

            protected String findAccountEmail(final Void... args){

                // Returns the first account name that is an email address
                final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                // getActivity is read on the background thread; a detached fragment gives null and
                // no email.
                final Context context = getActivity();
                if (context == null) {
                    return null;
                }
                final Account[] accounts = AccountManager.get(context).getAccounts();
                for (Account account : accounts) {
                    if (emailPattern.matcher(account.name).matches()) {
                        return account.name;
                    }
                }
                return null;
            }

            // Runs on the main thread via onPostExecute; a null result leaves the field and
            // autoFilled untouched.
            protected void onEmailFound(String email) {
                if(email != null) {
                    setEmail(email);
                    autoFilled = true;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String getEmail() {
        // Returns the trimmed text, matching the trimmed check in isInputValid, so stored email
        // has no surrounding spaces.
        return editText.getText().toString().trim();
    }

    public void setEmail(String email) {
        if(editText != null) {
            editText.setText(email);
            // Places the cursor at the end of the filled text.
            editText.setSelection(editText.getText().length());
            editText.requestFocus();
        }
    }

    @Override
    public void submit() {
        // The base submit runs first; the outcome of updateProfile arrives later through the event
        // handlers.
        super.submit();
        AuthSession.getInstance().email = getEmail();
        AuthSession.getInstance().updateProfile();

        HashMap<String, String> extraInfo = new HashMap<String, String>();
        // "1" when an account email was filled in at any point, "0" otherwise.
        extraInfo.put("email_auto_fill", (autoFilled ? "1" : "0"));
        Analytics.getInstance().track("sign_up.email.next", extraInfo, true);
    }

    @Override
    public void onSecondaryAction() {
        super.onSecondaryAction();
        Analytics.getInstance().track("sign_up.email.back", null, true);
    }

    public void onEventMainThread(AuthResultEvent event) {
        if("SET_PROFILE_SUCCESS".equals(event.getAction())) {
            finishSubmit();
            if(skipped) {
                Analytics.getInstance().track("sign_up.email.skip.valid", null, false);
            } else {
                Analytics.getInstance().track("sign_up.email.next.valid", null, false);
            }
        }
    }

    /**
     * Other error actions are ignored; the code is turned into a string for the extras map.
     */
    public void onEventMainThread(AuthErrorEvent error) {
        if("INVALID_PROFILE".equals(error.getAction())) {
            showServiceError();

            HashMap<String, String> extraInfo = new HashMap<String, String>();
            extraInfo.put("error", error.getCode() + "");
            if(skipped) {
                Analytics.getInstance().track("sign_up.email.skip.error", extraInfo, false);
            } else {
                Analytics.getInstance().track("sign_up.email.next.error", extraInfo, false);
            }
        }
    }
}
