package co.s12e.one.v2.features.Authorization;

import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.logging.Logger;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.features.Authorization.requests.CheckFacebookRequest;
import co.s12e.one.v2.features.Authorization.requests.CheckPhoneRequest;
import co.s12e.one.v2.features.Authorization.requests.CheckUserIdRequest;
import co.s12e.one.v2.features.Authorization.requests.FacebookSignInRequest;
import co.s12e.one.v2.features.Authorization.requests.RequestPhoneTokenRequest;
import co.s12e.one.v2.features.Authorization.requests.ResetPasswordRequest;
import co.s12e.one.v2.features.Authorization.requests.SignInRequest;
import co.s12e.one.v2.features.Authorization.requests.SignUpRequest;
import co.s12e.one.v2.features.Authorization.requests.UpdateProfileRequest;
import co.s12e.one.v2.features.Authorization.requests.VerifyPhoneTokenRequest;
import co.s12e.one.v2.util.PhoneNumberUtils;

import com.facebook.AccessToken;

/**
 * What the user entered on the sign-in and sign-up pages, kept while those screens are open
 * (clear() forgets it), and the backend calls made with it. Each call runs on the request queue
 * and answers with an AuthResultEvent or an AuthErrorEvent on the bus.
 */
public class AuthSession {
    private static AuthSession instance;

    /** The Facebook access token and user id after a Facebook login. */
    public String accessToken;
    public String userId;
    /** The national number and the dial code ("+44") as entered. */
    public String phone;
    public String countryCode;
    public String password;
    public String verificationCode;
    public String name;
    public String avatarUrl;
    /** "male" or "female". */
    public String gender;
    /** "yyyy-MM-dd". */
    public String birthday;
    public String facebookId;
    public String userName;
    public String email;
    /** The address book as a JSON array of {name,phone}. */
    public String contactsJson;

    public static synchronized AuthSession getInstance() {
        if (instance == null) {
            instance = new AuthSession();
        }
        return instance;
    }

    /** Forgets everything entered; the next getInstance() starts empty. */
    public static synchronized void clear() {
        instance = null;
    }

    /** The phone number in E.164 form, from the dial code and the national number. */
    public String getFullPhone() {
        String code = countryCode == null ? "" : countryCode.trim();
        String number = phone == null ? "" : phone.trim();
        String parsed = PhoneNumberUtils.parse(code + number);
        return parsed != null ? parsed : code + number;
    }

    /** A Facebook login came back with this id: asks whether an account has it already. */
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
        enqueue(new CheckFacebookRequest(facebookId));
    }

    public void signInWithFacebook() {
        enqueue(new FacebookSignInRequest(facebookId));
    }

    public void signIn() {
        enqueue(new SignInRequest(getFullPhone(), password));
    }

    /** Asks whether the number is free (CHECK_PHONE_SUCCESS) or has an account (INVALID_PHONE 5). */
    public void checkPhone(String phone, String countryCode) {
        this.phone = phone;
        this.countryCode = countryCode;
        enqueue(new CheckPhoneRequest(getFullPhone()));
    }

    /** Has a verification code sent to the phone, by "sms" or "call". */
    public void requestPhoneToken(String via) {
        enqueue(new RequestPhoneTokenRequest(getFullPhone(), via));
    }

    /** Checks the code entered for signing up. */
    public void checkPhoneToken() {
        enqueue(new VerifyPhoneTokenRequest(getFullPhone(), verificationCode));
    }

    /** Checks the code entered for resetting the password. */
    public void verifyPhoneToken() {
        enqueue(new VerifyPhoneTokenRequest(getFullPhone(), verificationCode));
    }

    public void resetPassword() {
        enqueue(new ResetPasswordRequest(getFullPhone(), verificationCode, password));
    }

    public void checkUserId(String userName) {
        this.userName = userName;
        enqueue(new CheckUserIdRequest(userName));
    }

    /** Creates the account from what was entered; SIGN_UP_SUCCESS starts its session. */
    public void signUp() {
        enqueue(new SignUpRequest(getFullPhone(), verificationCode, userName, password, name,
                avatarUrl, gender, birthday, email, facebookId));
    }

    /** The account exists and its session is started: the secrets entered are not kept. */
    public void onSignUpSuccess() {
        password = null;
        Logger.getInstance().info("auth", "signed up as %s", UserSession.getInstance().getUserId());
    }

    /** Signing up without Facebook. */
    public boolean isPhoneSignUp() {
        return TextUtils.isEmpty(facebookId);
    }

    public boolean isEmailMissing() {
        return TextUtils.isEmpty(email);
    }

    /**
     * The backend checks the phone's code when the account is made, so the phone of a phone
     * sign-up is verified by then: the code is spent and forgotten.
     */
    public void requestPhoneVerification() {
        verificationCode = null;
    }

    /** Sends the profile entered (name, avatar, gender, birthday, email) for the signed-in user. */
    public void updateProfile() {
        enqueue(new UpdateProfileRequest(name, avatarUrl, gender, birthday, email));
    }

    /** Whether a Facebook login is current. */
    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    private void enqueue(Object request) {
        App.getInstance().getRequestQueue().enqueue(request);
    }
}
