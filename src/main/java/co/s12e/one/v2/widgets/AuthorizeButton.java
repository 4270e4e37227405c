/*
 * Composite button that shows one of three states over an inflated layout: a clickable label, hint
 * text, or a progress spinner. Each show method first calls resetViews to hide everything, then
 * enables or disables the container and reveals only its own views, so the states do not overlap.
 * The hint text comes from a styled attribute and appears one second after scheduleHint asks for
 * it, unless a later call cancels it. hideButton hides the whole container and leaves the inner
 * views as they are.
 */
package co.s12e.one.v2.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.s12e.one.AppResources;
import co.s12e.one.R;

/**
 * 授权按钮
 */
public class AuthorizeButton extends FrameLayout {

    private String hint;

    private View container;

    private TextView buttonText;

    private TextView hintText;

    private ProgressBar progressBar;

    private View holder;

    private Handler handler;

    public AuthorizeButton(Context context) {
        super(context);
    }

    public AuthorizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        container = LayoutInflater.from(context).inflate(R.layout.authorize_button, this);

        buttonText = (TextView) container.findViewById(R.id.button_text);
        hintText = (TextView) container.findViewById(R.id.button_hint);
        progressBar = (ProgressBar) container.findViewById(R.id.button_progress);
        holder = container.findViewById(R.id.button_holder);

        handler = new Handler();

        // read properties; the hint is the first attribute
        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.AuthorizeButton);
        hint = array.getString(0);
        // The TypedArray must be recycled once it has been read; hint stays null when the
        // attribute is missing, which scheduleHint treats as no hint.
        array.recycle();
    }

    public void setButtonText(String buttonText) {
        this.buttonText.setText(buttonText);
    }

    /**
     * Show a hint
     *
     * @param hint the hint text
     */
    public void showHint(String hint) {
        resetViews();

        // Disabling the container keeps the hint from reacting to clicks.
        container.setEnabled(false);

        hintText.setVisibility(VISIBLE);
        hintText.setText(hint);
    }

    public void showButton() {
        resetViews();

        container.setEnabled(true);
        buttonText.setVisibility(VISIBLE);
        holder.setVisibility(View.VISIBLE);
    }

    public void showProgress() {
        resetViews();

        container.setEnabled(false);
        // The holder stays visible behind the spinner while the label stays hidden.
        holder.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public boolean isProgressShowing() {
        // The spinner's visibility doubles as the in-progress flag.
        return progressBar.getVisibility() == VISIBLE;
    }

    public void resetViews() {
        container.setVisibility(View.VISIBLE);
        // INVISIBLE is used instead of GONE, so the widget keeps its size when it switches states.
        holder.setVisibility(View.INVISIBLE);
        buttonText.setVisibility(View.INVISIBLE);
        hintText.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Show the button or hide it
     */
    public void setButtonShown(boolean active) {
        if (active) {
            showButton();
        } else {
            hideButton();
        }
    }

    /**
     * Schedule a show hint task
     */
    public void scheduleHint(boolean active) {
        // Both branches cancel any pending hint first, so repeated calls restart the one-second
        // delay rather than stack; when active is true or no hint is set, nothing is scheduled.
        if (active || TextUtils.isEmpty(hint)) {
            handler.removeCallbacks(showHintRunnable);
        } else {
            handler.removeCallbacks(showHintRunnable);
            handler.postDelayed(showHintRunnable, 1000);
        }
    }

    public void hideButton() {
        // Only the container's visibility changes; the next show method makes it visible again
        // through resetViews.
        container.setVisibility(View.INVISIBLE);
    }

    public Runnable showHintRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler's thread and shows the hint read from the attributes, which
            // disables the button.
            showHint(hint);
        }
    };
}
