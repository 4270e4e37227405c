/*
 * The screen sets three enabled flags; each setter calls notifyChange so the bound layout redraws
 * the buttons. Taps arrive from the layout as onBackClick, onForwardClick and onShareClick, and
 * reach the listener only while the matching flag is true.
 */
package co.s12e.one.v2.features.Browser;

import android.databinding.BaseObservable;
import android.view.View;

/**
 * The state of the browser's back/forward/share bar (bound by activity_search_link), handing
 * taps on to the screen.
 */
public class BrowserNavBar extends BaseObservable {

    public interface BrowserNavListener {
        void onBack();

        void onForward();

        void onShare();
    }

    private final BrowserNavListener listener;
    /**
     * All three flags start false, so every tap is ignored until the screen enables that button.
     */
    private boolean backEnabled;
    private boolean forwardEnabled;
    private boolean shareEnabled;

    public BrowserNavBar(BrowserNavListener listener) {
        this.listener = listener;
    }

    public boolean isBackEnabled() {
        return backEnabled;
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
        notifyChange();
    }

    public boolean isForwardEnabled() {
        return forwardEnabled;
    }

    public void setForwardEnabled(boolean forwardEnabled) {
        this.forwardEnabled = forwardEnabled;
        notifyChange();
    }

    public boolean isShareEnabled() {
        return shareEnabled;
    }

    public void setShareEnabled(boolean shareEnabled) {
        this.shareEnabled = shareEnabled;
        notifyChange();
    }

    /**
     * The View argument exists for the layout's click binding and is not used. A tap on a disabled
     * button is dropped here rather than relying on the layout to block it.
     */
    public void onBackClick(View view) {
        if (backEnabled) {
            listener.onBack();
        }
    }

    public void onForwardClick(View view) {
        if (forwardEnabled) {
            listener.onForward();
        }
    }

    public void onShareClick(View view) {
        if (shareEnabled) {
            listener.onShare();
        }
    }
}
