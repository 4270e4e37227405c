/*
 * Binds the in-app browser screen and does its own observing despite its ViewsOnlyBinding base.
 * setNavBar moves one shared callback from the old BrowserNavBar to the new one. Every property
 * change then reruns apply, which enables or fades the back and forward buttons. Taps read navBar
 * at tap time and are ignored while it is null.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.Browser.BrowserNavBar;

/**
 * The binding of res/layout/activity_search_link.xml (written by hand; generated in a real build):
 * the back and forward buttons follow the variable navBar and pass their taps to it.
 */
public class SearchLinkBinding extends ViewsOnlyBinding {
    public final Toolbar toolbar;
    public final WebView webView;
    public final ProgressBar progressBar;
    public final TextView backButton;
    public final TextView forwardButton;
    private BrowserNavBar navBar;

    /**
     * A single instance is kept so the very object added to the previous nav bar can be removed
     * from it.
     */
    private final Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            // Any property id causes a full refresh, and both flags are read again.
            apply();
        }
    };

    public SearchLinkBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        toolbar = root.findViewById(R.id.toolbar);
        webView = root.findViewById(R.id.web_view);
        progressBar = root.findViewById(R.id.progress_bar);
        backButton = root.findViewById(R.id.back_button);
        forwardButton = root.findViewById(R.id.forward_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navBar != null) {
                    navBar.onBackClick(v);
                }
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navBar != null) {
                    navBar.onForwardClick(v);
                }
            }
        });
    }

    public BrowserNavBar getNavBar() {
        return navBar;
    }

    public void setNavBar(BrowserNavBar navBar) {
        // Detaching first stops a replaced nav bar from still driving these buttons.
        if (this.navBar != null) {
            this.navBar.removeOnPropertyChangedCallback(callback);
        }
        this.navBar = navBar;
        if (navBar != null) {
            navBar.addOnPropertyChangedCallback(callback);
        }
        // Applied at once so the buttons match the new nav bar, or both go disabled for null.
        apply();
    }

    private void apply() {
        boolean back = navBar != null && navBar.isBackEnabled();
        boolean forward = navBar != null && navBar.isForwardEnabled();
        backButton.setEnabled(back);
        // For example, with back enabled and forward not, back is drawn at alpha 1 and forward at
        // 0.4.
        backButton.setAlpha(back ? 1f : 0.4f);
        forwardButton.setEnabled(forward);
        forwardButton.setAlpha(forward ? 1f : 0.4f);
    }
}
