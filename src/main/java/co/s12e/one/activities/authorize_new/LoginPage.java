/*
 * Fragment showing sign-up, sign-in and Facebook buttons over a fixed background. Each tap first
 * notifies the optional LoginListener and then starts a screen. Sign-in opens SignInActivity
 * without asking for a result. Sign-up and Facebook both open SignUpActivity for a result and
 * record the sign-up time. When that result is RESULT_OK, the host activity also finishes with
 * RESULT_OK.
 */
package co.s12e.one.activities.authorize_new;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.v2.view.activity.BaseFragment;
import co.s12e.one.v2.features.Authorization.SignIn.SignInActivity;
import co.s12e.one.v2.features.Authorization.SignUp.SignUpActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.page_authorize)
public class LoginPage extends BaseFragment {

    /**
     * The callbacks run before the matching screen is started; they cannot stop the navigation.
     */
    public interface LoginListener {
        void onSignUp();
        void onSignIn();
        void onFacebook();
    }

    @ViewById(R.id.layout)
    protected View layout;

    @ViewById(R.id.signup_button)
    protected View signUpButton;

    @ViewById(R.id.signin_button)
    protected View signInButton;

    @ViewById(R.id.fb_button)
    protected View facebookButton;

    /**
     * May be null, in which case the click handlers skip the callback and only navigate.
     */
    protected LoginListener listener;

    @AfterViews
    protected void setupViews() {
        int backgroundRes;

        backgroundRes = R.drawable.intro3;

        layout.setBackgroundResource(backgroundRes);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignInClicked();
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSignUpClicked();
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFacebookClicked();
            }
        });
    }

    protected void onSignInClicked() {
        if (null != listener) {
            listener.onSignIn();
        }
        // Started without a request code, so a finished sign-in never passes through
        // onSignUpResult.
        startActivity(SignInActivity.createIntent(getActivity()));
    }

    protected void onSignUpClicked() {
        if (null != listener) {
            listener.onSignUp();
        }
        // The request code must equal the one on onSignUpResult, or the result is ignored.
        startActivityForResult(SignUpActivity.createIntent(getActivity()), 65280);

        // Milliseconds since the epoch, stored in the AppSettings singleton when the sign-up
        // screen is launched.
        AppSettings.getInstance().setSignUpTime(System.currentTimeMillis());
    }

    protected void onFacebookClicked() {
        if (null != listener) {
            listener.onFacebook();
        }
        // Opens the same sign-up screen as the sign-up button, under the same request code.
        startActivityForResult(SignUpActivity.createIntent(getActivity()), 65280);

        AppSettings.getInstance().setSignUpTime(System.currentTimeMillis());
    }

    @OnActivityResult(65280)
    protected void onSignUpResult(int resultCode, Intent data) {
        // Only RESULT_OK is passed on; any other result leaves the user on this page.
        if (Activity.RESULT_OK == resultCode) {
            // The result is set before finish so the host activity's caller receives RESULT_OK.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

}
