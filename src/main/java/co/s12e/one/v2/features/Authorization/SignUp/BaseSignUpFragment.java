/*
 * Base for sign-up pages: it inflates the layout from getLayoutId, binds the continue button,
 * input field and back button by fixed ids, and reports to a StepListener. setUserVisibleHint runs
 * focus, button refresh and onShown only after onActivityCreated has run. finishSubmit passes
 * getStep to the listener, and back actions end in onBackRequested.
 */
package co.s12e.one.v2.features.Authorization.SignUp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import co.s12e.one.R;
import co.s12e.one.v2.features.Authorization.BaseAuthorizeFragment;
import co.s12e.one.v2.widgets.AuthorizeButton;

public abstract class BaseSignUpFragment extends BaseAuthorizeFragment {

    /**
     * Null when built with the no-argument constructor unless assigned later; every use checks for
     * null.
     */
    public StepListener listener;
    /**
     * A visible hint that arrives before onActivityCreated is dropped, not replayed later.
     */
    private boolean activityCreated;
    public ViewGroup contentView;

    public BaseSignUpFragment(StepListener listener) {
        this.listener = listener;
    }

    public BaseSignUpFragment() {
    }

    @Override
    public void finishSubmit() {
        super.finishSubmit();
        if(listener != null) {
            listener.onStepChanged(getStep());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container aren't applied to the root;
        // bindViews needs contentView set first.
        contentView = (ViewGroup) inflater.inflate(getLayoutId(), null);
        bindViews();
        return contentView;
    }

    public abstract int getLayoutId();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (activityCreated && isVisibleToUser) {
            focusCurrentField();
            refreshButtonState();
            onShown();
        }
    }

    // When this page becomes visible for user
    public void onShown() {
    }

    /**
     * A missing id leaves the field null, and the bind methods still receive it; a page without
     * back_btn makes onBackPressed return false.
     */
    private void bindViews() {
        if(contentView != null) {
            authorizeButton = (AuthorizeButton) contentView.findViewById(R.id.continue_button);
            bindButton(authorizeButton);

            editText = (EditText) contentView.findViewById(R.id.input_view);
            bindEditText(editText);

            secondaryButton = contentView.findViewById(R.id.back_btn);
            bindSecondaryButton(secondaryButton);

            addTouchBlocker(contentView);
        }
    }

    @Override
    public void onSecondaryAction() {
        if(listener != null) {
            listener.onBackRequested();
        }
    }

    /**
     * True means the back press was forwarded to the listener; false leaves handling to the
     * caller.
     */
    public boolean onBackPressed() {
        if(secondaryButton != null) {
            onSecondaryAction();
            return true;
        } else {
            return false;
        }
    }

    public interface StepListener {
        public void onStepChanged(int step);
        public void onBackRequested();
    }

    // the step of progress this page belongs to
    public abstract int getStep();
}
