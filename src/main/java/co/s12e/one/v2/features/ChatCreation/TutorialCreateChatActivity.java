/*
 * Adds tutorial hints to the chat-creation screen: each show event anchors a showcase hint to the
 * view it carries, and each hide event dismisses it. All hints share the one inherited videoPlayer
 * slot. The suggestion and filter show handlers do nothing while a hint in that slot is showing.
 * Hints are built only after the anchor reports a layout change, through a listener that removes
 * itself once it acts, so the anchor has a position before the hint is placed.
 */
package co.s12e.one.v2.features.ChatCreation;

import android.view.View;

import co.s12e.one.R;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.tutorial.event.CreateContentTutorialSelectUserStepCompleteEvent;
import co.s12e.one.tutorial.event.CreateContentTutorialSelectUserStepShowEvent;
import co.s12e.one.tutorial.event.MFSFilterTutorialHideEvent;
import co.s12e.one.tutorial.event.MFSFilterTutorialShowEvent;
import co.s12e.one.tutorial.event.MFSSuggestionTutorialHideEvent;
import co.s12e.one.tutorial.event.MFSSuggestionTutorialShowEvent;
import co.s12e.one.tutorial.showcase.HintShowcaseDrawer;
import co.s12e.one.tutorial.showcase.ShowcaseViewWallpaper;
import co.s12e.one.v2.view.activity.BaseActivity;

import com.balysv.materialripple.MaterialRippleLayout;
import com.github.amlcurran.showcaseview.ShowcaseView;

public class TutorialCreateChatActivity extends CreateChatActivity {
    /**
     * Advances the first-message wizard before showing its hint; the hint itself appears only
     * after the anchor's next layout change.
     */
    public void onEvent(CreateContentTutorialSelectUserStepShowEvent event) {
        TutorialController.getInstance().getFirstMessageWizard().completeStep();
        this.showFirstMessageHint(event.getView());
    }

    /**
     * Acts only when a hint is showing: it hides the hint and gives the ok_button view a gray
     * ripple lasting 800 ms at alpha 0.1.
     */
    public void onEvent(CreateContentTutorialSelectUserStepCompleteEvent event) {
        if (this.videoPlayer != null && this.videoPlayer.isShowing()) {
            this.videoPlayer.hide();
            MaterialRippleLayout.on(this.findViewById(R.id.ok_button))
                    .rippleColor(getResources().getColor(R.color.gray))
                    .rippleDuration(800)
                    .rippleAlpha(0.1f)
                    .create();
        }
    }

    /**
     * Waits for the view's next layout change and drops the listener so the hint is built once.
     * Creation is posted so it runs after the current layout pass. The drawer gets dimension
     * resources where the other hints pass the anchor's measured width and height.
     */
    private void showFirstMessageHint(View view) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
                view.removeOnLayoutChangeListener(this);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        TutorialCreateChatActivity.this.videoPlayer = ShowcaseViewWallpaper.create(TutorialCreateChatActivity.this, view, new HintShowcaseDrawer(TutorialCreateChatActivity.this, R.string.sending_tutorial_2, 1, R.dimen.tutorial_first_msg_hint_bg_width, R.dimen.tutorial_first_msg_size, R.dimen.action_button_size, R.dimen.action_button_size));
                        TutorialCreateChatActivity.this.videoPlayer.show();
                    }
                });
            }
        });
    }

    public void onEvent(MFSSuggestionTutorialHideEvent event) {
        dismissShowcase(this.videoPlayer);
    }

    public void onEvent(MFSSuggestionTutorialShowEvent event) {
        showSuggestionHint(event, this);
    }

    /**
     * Does nothing unless the showcase exists and is showing, so it is safe to call with null.
     */
    public static void dismissShowcase(ShowcaseView showcase) {
        if (showcase != null && showcase.isShowing()) {
            showcase.hide();
        }
    }

    /**
     * Static and working only through the activity's getVideoPlayer and setVideoPlayer, so it can
     * serve any BaseActivity. Nothing happens while that activity already shows a hint.
     */
    public static void showSuggestionHint(MFSSuggestionTutorialShowEvent event, final BaseActivity activity) {
        if (activity.getVideoPlayer() == null || !activity.getVideoPlayer().isShowing()) {
            final View anchor = event.getView();
            anchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout passes with top at 0 are ignored and the listener stays attached. The
                    // first pass with a positive top, such as 48, removes it and schedules the
                    // hint 20 ms later, using the anchor's width and height read at that moment.
                    if (top > 0) {
                        view.removeOnLayoutChangeListener(this);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.setVideoPlayer(ShowcaseViewWallpaper.create(activity, anchor, new HintShowcaseDrawer(activity, R.string.sending_tutorial_suggestion, 3, R.dimen.tutorial_content_detail_width, R.dimen.tutorial_first_msg_size, anchor.getWidth(), anchor.getHeight(), 1, true)));
                                activity.getVideoPlayer().show();
                            }
                        }, 20);
                    }
                }
            });
            // If the anchor leaves the window, a showing hint is hidden so it does not point at a
            // detached view; this listener removes itself first.
            anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    view.removeOnAttachStateChangeListener(this);
                    if (activity.getVideoPlayer() != null && activity.getVideoPlayer().isShowing()) {
                        activity.getVideoPlayer().hide();
                    }
                }
            });
        }
    }

    public void onEvent(MFSFilterTutorialHideEvent event) {
        if (videoPlayer != null && videoPlayer.isShowing()) {
            // The filter tutorial step is completed only when a hint was actually showing,
            // whichever hint occupies the shared slot.
            TutorialController.getInstance().getMFSFilterTutorial().completeStep();
            videoPlayer.hide();
        }
    }

    public void onEvent(MFSFilterTutorialShowEvent event) {
        // show filter button tooltip
        if (videoPlayer == null || !videoPlayer.isShowing()) {
            final View anchor = event.getView();
            anchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
                    // i4 is the callback's fourth argument, which View.OnLayoutChangeListener
                    // defines as the new bottom edge. Once it is positive, the hint is created
                    // directly in the callback, without the post or delay used by the other hints.
                    if (i4 > 0) {
                        view.removeOnLayoutChangeListener(this);
                        videoPlayer = ShowcaseViewWallpaper.create(TutorialCreateChatActivity.this, anchor, new HintShowcaseDrawer(TutorialCreateChatActivity.this, R.string.sending_tutorial_mfs_filter, 3, R.dimen.tutorial_first_msg_hint_bg_width, R.dimen.tutorial_first_msg_size, anchor.getWidth(), anchor.getHeight(), 1, true));
                        videoPlayer.show();
                    }
                }
            });
        }
    }

}
