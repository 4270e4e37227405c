/*
 * Password step of sign-up. Continue stores the password in AuthSession and starts signUp. A
 * SIGN_UP_SUCCESS result runs onSignUpSuccess, requests phone verification for phone sign-ups and
 * then finishes, while SIGN_UP_FAILURE shows a service error.
 */
package co.s12e.one.v2.features.Authorization.SignUp;

import android.os.Bundle;

import co.s12e.one.R;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;

import java.util.HashMap;

public class SetPasswordPage extends BaseSignUpFragment {

    public SetPasswordPage() { super(); }

    public SetPasswordPage(StepListener listener) { super(listener); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
    }

    @Override
    public int getStep() {
        // A Facebook sign-up (profile from Facebook) that lacks an email reports step 7, any other
        // reports 4; phone sign-ups go on to the profile page.
        if(!AuthSession.getInstance().isPhoneSignUp() && AuthSession.getInstance().isEmailMissing()) {
            return 7;
        }
        return 4;
    }

    @Override
    public boolean isInputValid() {
        String password = editText.getText().toString();
        // Checked untrimmed: "abc1" passes, while "abc", "abc!", " abc1" and any 17-character
        // string fail.
        return password.matches("^[0-9A-Za-z]{4,16}$");
    }

    @Override
    public int getLayoutId() {
        return R.layout.set_password_page;
    }

    @Override
    public void onShown() {
        Analytics.getInstance().track("sign_up.set_password", null, false);
    }

    @Override
    public void submit() {
        super.submit();
        // The raw, untrimmed text is stored, the same string that isInputValid checked.
        AuthSession.getInstance().password = editText.getText().toString();
        AuthSession.getInstance().signUp();
        Analytics.getInstance().track("sign_up.set_password.next", null, true);
    }

    public void onEventMainThread(AuthResultEvent event) {
        if("SIGN_UP_SUCCESS".equals(event.getAction())) {
            // onSignUpSuccess runs before verification is requested and before finishSubmit
            // reports the step.
            AuthSession.getInstance().onSignUpSuccess();
            if(AuthSession.getInstance().isPhoneSignUp()) {
                AuthSession.getInstance().requestPhoneVerification();
            }
            finishSubmit();
            Analytics.getInstance().track("sign_up.set_password.next.valid", null, false);
        }
    }

    /**
     * Only SIGN_UP_FAILURE is handled, and the page does not advance.
     */
    public void onEventMainThread(AuthErrorEvent error) {
        if("SIGN_UP_FAILURE".equals(error.getAction())) {
            showServiceError();
            HashMap<String, String> extraInfo = new HashMap<String, String>();
            extraInfo.put("error", error.getCode() + "");
            Analytics.getInstance().track("sign_up.set_password.next.error", extraInfo, false);
        }
    }
}
