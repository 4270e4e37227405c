/*
 * Shared base for authorization form fragments. Callers bind an EditText, an AuthorizeButton and
 * an optional secondary view, and the base wires their listeners to the overridable hooks
 * isInputValid, submit and onSecondaryAction. By default input is never valid, submit only shows
 * progress and handles the offline case, and the secondary action does nothing. Button state
 * follows the text: each change refreshes visibility, non-empty text schedules a hint, and IME
 * Done submits only when input is valid. The fragment is registered on the event bus between
 * onStart and onStop, and keyboard and error updates are posted to the view's message queue.
 */
package co.s12e.one.v2.features.Authorization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.utils.ConnectivityUtils;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.view.activity.BaseFragment;
import co.s12e.one.v2.widgets.AuthorizeButton;

public class BaseAuthorizeFragment extends BaseFragment {

    public interface AnimationEndListener {
        void onFinished();
    }

    /**
     * Host activity cached in onCreate, the one the fragment was attached to at that point.
     */
    public BaseActivity activity;
    public EditText editText;
    public AuthorizeButton authorizeButton;
    public View secondaryButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
    }


    /**
     * This default keeps the button hidden and IME Done inactive until a subclass overrides it.
     */
    public boolean isInputValid() {
        return false;
    }


    /**
     * With no bound field, the keyboard is hidden against the fragment's root view instead.
     */
    public void focusCurrentField() {
        if(editText != null) {
            showKeyboard(editText);
        }else if(getView() != null){
            hideKeyboard(getView());
        }
    }


    public void submit() {
        // Puts the button into its progress state first; the offline branch below undoes that.
        stopButtonAnimation();

        if(!ConnectivityUtils.isOnline()) {
            // The offline toast and reset only happen when a button is bound; without one, an
            // offline submit shows nothing.
            if(authorizeButton != null) {
                showLongToast(R.string.t_bad_network);

                resetButton();
                refreshButtonState();
            }
        }
    }

    public void finishSubmit() {
        resetButton();
    }

    public void onSecondaryAction() {

    }

    public void stopButtonAnimation() {
        if(authorizeButton != null) {
            authorizeButton.showProgress();
        }
    }

    public void refreshButtonState() {
        // Skipped while progress is showing, so typing during a request leaves the button alone;
        // otherwise the button is shown exactly when the input is valid.
        if (authorizeButton != null && !authorizeButton.isProgressShowing()) {
            authorizeButton.setButtonShown(isInputValid());
        }
    }

    public void enableButton() {
        if (authorizeButton != null) {
            authorizeButton.scheduleHint(isInputValid());
        }
    }

    public void showError(final String message) {

        if(authorizeButton != null) {
            // Posted to the button's queue, so the update runs on the UI thread whichever thread
            // calls showError.
            authorizeButton.post(new Runnable() {
                @Override
                public void run() {
                    // A null or empty message falls back to the generic service-error toast and a
                    // button reset instead of a hint.
                    if(TextUtils.isEmpty(message )) {
                        showServiceError();
                    }else {
                        authorizeButton.showHint(message);
                    }

                    if(editText != null) {
                        // Selecting all the text lets the user overwrite the rejected value just
                        // by typing.
                        editText.selectAll();
                    }
                }
            });
        }

    }

    public void showServiceError() {
        showLongToast(R.string.e_service_error);

        resetButton();
        refreshButtonState();
    }

    public void resetButton() {
        if(authorizeButton != null) {
            authorizeButton.resetViews();
        }
    }




    public void setHintText(EditText editText, int stringId) {
        String hint = getString(stringId);
        SpannableString ss = new SpannableString(hint);

        // The second argument true makes the size 20 density-independent pixels. The span covers
        // the whole hint; a 12-character hint, for example, gets it over indices 0 to 12.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        editText.setHint(new SpannedString(ss));
    }



    public void attachListeners(EditText editTxt) {
        if(editTxt != null) {
            editTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_DONE && isInputValid()) {
                        submit();
                    }
                    // Returning false leaves the action unconsumed, so the editor's default Done
                    // handling still runs after submit.
                    return false;
                }
            });

            editTxt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence c, int i, int i2, int i3) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    refreshButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only non-empty text schedules the hint. Clearing the field skips this step,
                    // while onTextChanged above still refreshes the button.
                    if (editable.toString().length() > 0) {
                        enableButton();
                    }
                }
            });

            editTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if(!focused) {
                        hideKeyboard(view);
                    }else {
                        showKeyboard(view);
                    }
                }
            });
        }
    }

    /**
     * Calls listener once the btn_scale_down animation on view ends; listener is called without a
     * null check, so it must not be null.
     */
    public void animateThen(View view, final AnimationEndListener listener) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.btn_scale_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onFinished();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }



    public void showKeyboard(final View view) {
        if(view != null && getActivity() != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable, because the fragment may detach between
                    // post and run.
                    if(getActivity() != null) {
                        BaseFragment.showKeyboard(getActivity(), view);
                    }
                }
            });
        }
    }

    public void hideKeyboard(final View view) {
        if(view != null && getActivity() != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() != null) {
                        BaseFragment.hideKeyboard(getActivity(), view.getWindowToken());
                    }
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(eventBus != null) {
            // Any failure from register is printed and swallowed, so onStart still completes.
            try {
                eventBus.register(this);
            }catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    @Override
    public void onStop() {
        if(eventBus != null) {
            // Unregistering before super.onStop means no bus handler runs once the fragment has
            // stopped.
            eventBus.unregister(this);
        }
        super.onStop();
    }

    public void bindEditText(EditText editTxt) {
        this.editText = editTxt;
        attachListeners(editText);
    }

    public void bindButton(AuthorizeButton button) {
        this.authorizeButton = button;
        if(button != null) {
            // Each click calls submit, the same entry point IME Done uses.
            authorizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    submit();
                }
            });
        }
    }

    public void bindSecondaryButton(View secondaryButton) {
        this.secondaryButton = secondaryButton;
        if(secondaryButton != null) {
            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSecondaryAction();
                }
            });
        }
    }



    public void addTouchBlocker(ViewGroup container) {
        View blockerView = new View(getContext());
        // -1 is MATCH_PARENT for width and height, so the transparent view covers the container.
        // Added last, it sits above the other children and receives touches first.
        blockerView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        blockerView.setBackgroundResource(android.R.color.transparent);
        blockerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Touches are consumed only while the button shows progress; returning false
                // otherwise lets them reach the views underneath.
                if(authorizeButton != null && authorizeButton.isProgressShowing()) {
                    return true;
                }

                return false;
            }
        });

        container.addView(blockerView);
    }




}
