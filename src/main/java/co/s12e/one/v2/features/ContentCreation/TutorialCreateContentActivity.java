/*
 * Adds tutorial hints on top of the content-creation activity. onEvent handlers show a showcase
 * over a search view and dismiss it, and a separate pair of methods does the same for a
 * link-search hint anchored after layout. The inherited videoPlayer field holds the current
 * showcase, and dismissing a visible one marks the matching tutorial step complete.
 */
package co.s12e.one.v2.features.ContentCreation;

import android.view.View;

import co.s12e.one.R;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.tutorial.event.CreateContentTutorialImageWebHideSearch;
import co.s12e.one.tutorial.event.CreateContentTutorialImageWebShowSearch;
import co.s12e.one.tutorial.showcase.HintShowcaseDrawer;
import co.s12e.one.tutorial.showcase.ShowcaseViewWallpaper;

public class TutorialCreateContentActivity extends CreateContentActivity {

    public void onEvent(final CreateContentTutorialImageWebShowSearch event) {
        // Creation is posted with a 100 ms delay on the event's view, and that view's width and
        // height are read when the runnable runs.
        event.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayer = ShowcaseViewWallpaper.create(TutorialCreateContentActivity.this, event.getView(),
                        new HintShowcaseDrawer(TutorialCreateContentActivity.this, R.string.image_picker_web_search_tool_tip,
                                3, R.dimen.tutorial_first_msg_hint_bg_width, R.dimen.tutorial_first_msg_size,
                                event.getView().getWidth(), event.getView().getHeight(), 1, true));
                videoPlayer.show();
            }
        }, 100);
    }

    public void onEvent(CreateContentTutorialImageWebHideSearch event) {
        // The step is completed only when a showcase is actually visible, so a hide event with
        // nothing shown does not advance the tutorial.
        if (videoPlayer != null && videoPlayer.isShowing()) {
            videoPlayer.hide();
            TutorialController.getInstance().getImageWebSearchTutorial().completeStep();
        }
    }

    public void showSearchLinkTutorial(final View anchor) {
        anchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Waits for a layout in which the anchor's top is above zero, then removes the
                // listener so the hint is created once.
                if (top > 0) {
                    v.removeOnLayoutChangeListener(this);
                    videoPlayer = ShowcaseViewWallpaper.create(TutorialCreateContentActivity.this, anchor,
                            new HintShowcaseDrawer(TutorialCreateContentActivity.this, R.string.sending_tutorial_link_search,
                                    3, R.dimen.tutorial_first_msg_hint_bg_width, R.dimen.tutorial_first_msg_size,
                                    anchor.getWidth(), anchor.getHeight(), 1, true));
                    videoPlayer.show();
                }
            }
        });
    }

    public void dismissLinkSearchTutorial() {
        // Completes the link-search step before hiding, and only if a showcase is currently
        // visible.
        if (videoPlayer != null && videoPlayer.isShowing()) {
            TutorialController.getInstance().getLinkSearchTutorial().completeStep();
            videoPlayer.hide();
        }
    }

}
