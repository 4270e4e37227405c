/*
 * Tutorial variant of the location screen. When the location tutorial is enabled, it waits for the
 * search view's layout and then shows a showcase hint pointing at that view. When the user taps
 * the query text, it completes the tutorial step and hides the hint. Both steps travel as eventBus
 * events, which the parent registers for only while resumed.
 */
package co.s12e.one.v2.features.MFS.LocationTargeting;

import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.tutorial.showcase.HintShowcaseDrawer;
import co.s12e.one.tutorial.showcase.ShowcaseViewWallpaper;

public class TutorialLocationTargetingActivity extends LocationTargetingActivity {

    @Override
    protected void onSearchViewReady() {
        if (TutorialController.getInstance().getLocationTutorial().isEnabled()) {
            searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                    // Fires once, on the first layout where the view's top sits below its parent's
                    // top edge, and then removes itself.
                    if (t > 0) {
                        searchView.removeOnLayoutChangeListener(this);
                        eventBus.post(new ViewReadyEvent(view));
                    }
                }
            });
            TextView textView = (TextView) searchView.findViewById(R.id.search_src_text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TutorialController.getInstance().getLocationTutorial().isEnabled()) {
                        eventBus.post(new TutorialStepEvent());
                    }
                }
            });
        }
    }

    public void onEvent(ViewReadyEvent event) {
        // Skips creating another hint while one is already showing.
        if (videoPlayer == null || !videoPlayer.isShowing()) {
            videoPlayer = ShowcaseViewWallpaper.create(this, event.getView(), new HintShowcaseDrawer(this, R.string.sending_tutorial_location, 3, R.dimen.tutorial_first_msg_hint_bg_width,
                    R.dimen.tutorial_first_msg_size, event.getView().getWidth(), event.getView().getHeight(), 1, true));
            videoPlayer.show();
        }
    }

    public void onEvent(TutorialStepEvent event) {
        // Completes the step only while the hint is visible, so later taps on the text field do
        // nothing.
        if (videoPlayer != null && videoPlayer.isShowing()) {
            TutorialController.getInstance().getLocationTutorial().completeStep();
            videoPlayer.hide();
        }
    }
}
