/*
 * Builds one overlay with a centred spinner in the constructor and reuses it. show adds the
 * overlay over the container, filling it, and hide removes it. The showing flag keeps the overlay
 * from being added twice or removed when absent.
 */
package co.s12e.one.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows a spinner over a container while something loads: show() adds it as the container's top
 * child, hide() takes it away.
 */
public class LoadingHelper {
    private final ViewGroup container;
    private final View loadingView;
    private boolean showing;

    public LoadingHelper(Activity activity, ViewGroup container) {
        this.container = container;
        FrameLayout overlay = new FrameLayout(activity);
        // Being clickable, the overlay takes the touches, so the views under it get none while
        // loading.
        overlay.setClickable(true);
        ProgressBar progressBar = new ProgressBar(activity);
        overlay.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.loadingView = overlay;
    }

    public void show() {
        // With a null container nothing is added and showing stays false, so hide also does
        // nothing.
        if (showing || container == null) {
            return;
        }
        showing = true;
        container.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        container.removeView(loadingView);
    }

    public boolean isShowing() {
        return showing;
    }
}
