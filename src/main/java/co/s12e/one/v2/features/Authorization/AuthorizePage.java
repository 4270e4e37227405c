/*
 * Landing page with three entry points: sign in, sign up and Facebook login. Sign-in and sign-up
 * open their activities with the same request code, and a RESULT_OK coming back finishes the host
 * activity with RESULT_OK too. Facebook login stores the returned token and user id in the shared
 * AuthSession and shows a progress dialog. After that, event-bus callbacks drive the flow: a
 * Facebook check success leads to sign-up, an INVALID_FACEBOOK error with code 5 leads to a
 * Facebook sign-in, and sign-in success or a friend-requests event decides where the user goes
 * next.
 */
package co.s12e.one.v2.features.Authorization;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.events.FriendRequestsEvent;
import co.s12e.one.v2.features.Authorization.SignIn.BaseSignInFragment;
import co.s12e.one.v2.features.Authorization.SignIn.SignInActivity;
import co.s12e.one.v2.features.Authorization.SignUp.SignUpActivity;
import co.s12e.one.v2.features.Authorization.events.AuthErrorEvent;
import co.s12e.one.v2.features.Authorization.events.AuthResultEvent;
import co.s12e.one.v2.view.activity.BaseActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class AuthorizePage extends BaseSignInFragment {

    private View rootView;
    private CallbackManager callbackManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getComponent().inject(this);

        // Created once per fragment and fed by onActivityResult, so Facebook login results only
        // reach callbacks registered on this manager.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_authorize, null);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootView.findViewById(R.id.signin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Sign-in waits for the button's scale-down animation to end before navigating,
                // while sign-up and Facebook react at once.
                animateThen(view, new AnimationEndListener() {
                    @Override
                    public void onFinished() {
                        goToSignIn();
                    }
                });
            }
        });
        rootView.findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSignUp();
            }
        });
        rootView.findViewById(R.id.fb_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWithFacebook();
            }
        });

        Analytics.getInstance().track("landing.splash", null, true);
    }

    protected void goToSignIn() {
        // Uses the same request code as goToSignUp, so onActivityResult treats a successful result
        // from either the same way.
        startActivityForResult(SignInActivity.createIntent(getActivity()), 65280);

        Analytics.getInstance().track("landing.splash.sign_in", null, true);
    }

    protected void goToSignUp() {
        startActivityForResult(SignUpActivity.createIntent(getActivity()), 65280);

        Analytics.getInstance().track("landing.splash.sign_up", null, true);
    }

    protected void loginWithFacebook() {
        Analytics.getInstance().track("landing.splash.facebook", null, true);

        // The callback is registered before login starts, and it fires only once onActivityResult
        // forwards the login activity's result to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {

                // On success the SDK has set the current access token, so the token and user id
                // are read from it and stored in AuthSession.
                String accessToken = AccessToken.getCurrentAccessToken().getToken();
                AuthSession.getInstance().accessToken = accessToken;

                String userId = AccessToken.getCurrentAccessToken().getUserId();
                AuthSession.getInstance().userId = userId;

                // setFacebookId also receives the user id. The progress dialog opened next stays
                // up until an AuthResultEvent or AuthErrorEvent handler dismisses it.
                AuthSession.getInstance().setFacebookId(userId);

                ((BaseActivity) getActivity()).showProgressDialog(R.string.t_authenticating);

                Analytics.getInstance().track("landing.splash.facebook.success", null , false);
            }

            @Override
            public void onCancel() {
                Analytics.getInstance().track("landing.splash.facebook.cancel", null, true);
            }

            @Override
            public void onError(FacebookException e) {
                showLongToast(R.string.e_unable_reach_social_network);

                // Logging out after an error clears any partial Facebook login before the next
                // attempt.
                LoginManager.getInstance().logOut();

                Analytics.getInstance().track("landing.splash.facebook.error", null, false);
            }
        });
        // Starts Facebook login with the public_profile and user_birthday read permissions; the
        // outcome returns through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_birthday"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to callbackManager first, because Facebook login also returns here;
        // the manager ignores request codes that are not its own.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a result other than RESULT_OK, leaves this screen open.
        if (65280 == requestCode && Activity.RESULT_OK == resultCode) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    public void onEventMainThread(FriendRequestsEvent event) {
        // A non-empty list of friend requests is handed to openNewUserActions; an empty list
        // launches the app and finishes.
        if(event.friendRequests.size() > 0) {
            openNewUserActions(event.friendRequests);
        }else {
            launchAppAndFinish();
        }
    }

    public void onEventMainThread(AuthResultEvent event) {
        // The constant is compared first, so a null action simply matches nothing.
        if("CHECK_FACEBOOK_SUCCESS".equals(event.getAction())) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
            // After a successful Facebook check the user continues in sign-up, launched with the
            // shared request code so its RESULT_OK also finishes the host.
            startActivityForResult(SignUpActivity.createIntent(getActivity()), 65280);

            Analytics.getInstance().track("landing.splash.facebook.success.sign_up", null, false);
        }else if("SIGN_IN_SUCCESS".equals(event.getAction())) {
            proceedAfterSignIn();
        }
    }

    public void onEventMainThread(AuthErrorEvent event) {
        if("INVALID_FACEBOOK".equals(event.getAction())) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
            // Error code 5 is the only case that turns into a Facebook sign-in through
            // AuthSession; any other code shows the event's message.
            switch (event.getCode()) {
                case 5:
                    AuthSession.getInstance().signInWithFacebook();

                    Analytics.getInstance().track("landing.splash.facebook.success.sign_in", null, false);
                    break;
                default:
                    showLongToast(event.getMessage());
                    break;
            }
        }else if("SIGN_IN_FAILURE".equals(event.getAction())) {
            showLongToast(event.getMessage());
        }
    }
}
