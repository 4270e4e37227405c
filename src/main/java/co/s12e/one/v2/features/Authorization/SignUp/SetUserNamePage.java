/*
 * Runs the user-ID step of sign-up. It checks the format locally, stores the trimmed ID in
 * AuthSession, asks the server through checkUserId, and advances only on a CHECK_USER_ID_SUCCESS
 * result event. An INVALID_USER_ID error with code 5 shows a hint built from the input; other
 * codes show a service error.
 */
package co.s12e.one.v2.features.Authorization.SignUp;

import android.os.Bundle;
import android.text.TextUtils;

import co.s12e.one.R;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.Authorization.AuthSession;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;

import java.util.HashMap;

public class SetUserNamePage extends BaseSignUpFragment {
    public SetUserNamePage() {
    }

    public SetUserNamePage(StepListener signUpArgs) {
        super(signUpArgs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
    }

    @Override
    public int getStep() {
        // Equals the adapter position of SetPasswordPage, the page after this one, which sits at
        // 2.
        return 3;
    }

    @Override
    public boolean isInputValid() {
        String n = editText.getText().toString();
        // Accepts 3 to 16 ASCII letters or digits and nothing else: "abc" passes, while "ab" and
        // "user_1" fail. Because spaces fail, the trim in submit has nothing to remove from valid
        // input.
        return n.matches("^[0-9A-Za-z]{3,16}$");
    }

    @Override
    public int getLayoutId() {
        return R.layout.set_user_name_page;
    }

    @Override
    public void onShown() {
        String nameInit = AuthSession.getInstance().userName;

        if (!TextUtils.isEmpty(nameInit)) {
            editText.setText(nameInit);
        } else {
            // Cleared when the session has no ID, so text left from an earlier visit is not kept.
            editText.setText("");
        }
        editText.requestFocus();
        Analytics.getInstance().track("sign_up.uid", null, false);
    }

    @Override
    public void submit() {
        super.submit();
        String n = editText.getText().toString().trim();
        AuthSession.getInstance().userName = n;
        AuthSession.getInstance().checkUserId(n);
        Analytics.getInstance().track("sign_up.uid.next", null, true);
    }

    public void onEventMainThread(AuthResultEvent one) {
        if ("CHECK_USER_ID_SUCCESS".equals(one.getAction())) {
            finishSubmit();
            Analytics.getInstance().track("sign_up.uid.next.valid", null, false);
        }
    }

    public void onEventMainThread(AuthErrorEvent one) {
        if ("INVALID_USER_ID".equals(one.getAction())) {
            switch (one.getCode()) {
                case 5: {
                    final String input = editText.getText().toString();
                    // Shows the rejected input together with a suggestion that adds 001, so
                    // "alice" gives "alice001".
                    showError(getString(R.string.sign_up_set_user_name_wrong_hint, input, input + "001"));
                    break;
                }

                default:
                    showServiceError();
                    break;

            }
            HashMap<String, String> stringStringHashMap = new HashMap<>();
            stringStringHashMap.put("error", "" + one.getMessage());
            Analytics.getInstance().track("sign_up.uid.next.error", stringStringHashMap, true);
        }
    }
}
