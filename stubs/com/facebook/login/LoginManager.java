// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: a login completes at once (on
// the main thread) for the one local identity (LocalFacebookIdentity), granting the permissions
// asked for, and reaches the callback registered last; with no identity set it reports an error.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.LocalFacebookIdentity;

import java.util.Collection;
import java.util.HashSet;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final AccessToken token = LocalFacebookIdentity.profile() == null ? null
                : new AccessToken(LocalFacebookIdentity.TOKEN, LocalFacebookIdentity.getUserId(), new HashSet<String>(permissions));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    if (callback != null) {
                        callback.onError(new FacebookException("no Facebook account on this device"));
                    }
                    return;
                }
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    /** Like logInWithReadPermissions: the local identity grants these permissions too. */
    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        logInWithReadPermissions(fragment, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
