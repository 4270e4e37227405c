/*
 * Subclass of LoginPage that binds its four views and routes activity results. It follows the same
 * create, inflate, notify and bind sequence as IntroPage_, but takes no fragment arguments.
 * onViewChanged assigns all four view fields and only then calls setupViews. onActivityResult
 * forwards a single request code to onSignUpResult.
 */
package co.s12e.one.activities.authorize_new;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginPage_
    extends LoginPage
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The temporary notifier swap makes init_ register on this fragment's notifier; afterwards
        // the previous notifier is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public android.view.View findViewById(int id) {
        // Returns null while no content view exists, i.e. before onCreateView and after
        // onDestroyView.
        return ((contentView_ == null)? null :contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // page_authorize is inflated only when the parent's onCreateView returns null.
            contentView_ = inflater.inflate(R.layout.page_authorize, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared first so later lookups return null instead of views from the destroyed
        // hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        // Unlike IntroPage_, this class has no fragment arguments to inject, so only the listener
        // is registered.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four fields must be set before setupViews, which dereferences each of them.
        signInButton = ((View) hasViews.findViewById(R.id.signin_button));
        layout = ((View) hasViews.findViewById(R.id.layout));
        facebookButton = ((View) hasViews.findViewById(R.id.fb_button));
        signUpButton = ((View) hasViews.findViewById(R.id.signup_button));
        setupViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent sees every result first. Only request code 65280 reaches onSignUpResult;
        // other codes are ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 65280:
                onSignUpResult(resultCode, data);
                break;
        }
    }

}
