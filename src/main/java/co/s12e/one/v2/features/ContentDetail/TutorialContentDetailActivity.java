/*
 * Adds tutorial overlays to the content detail screen once its tabs are built. onTabsReady picks
 * at most one tutorial: a group-discussion dialog for content with open comments, or a showcase on
 * the second tab's indicator for content by an app user with at least three tabs. onPageChanged
 * closes that showcase and completes its step when the user changes tab.
 */
package co.s12e.one.v2.features.ContentDetail;

import android.view.View;

import co.s12e.one.R;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.tutorial.showcase.HintShowcaseDrawer;
import co.s12e.one.tutorial.showcase.ShowcaseViewWallpaper;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.ContentDetail.widget.CommentTabView;
import co.s12e.one.v2.model.Content;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.amlcurran.showcaseview.ShowcaseView;

public class TutorialContentDetailActivity extends ContentDetailActivity {
    private ShowcaseView showcase;

    @Override
    protected void onTabsReady() {
        // Content with open comments always takes the dialog branch, so the private-comment
        // showcase is only considered for other content.
        if (contentDetailState.getContent().openComments) {
            showGroupDiscussionTutorial(contentDetailState.getContent());
        } else if (contentDetailState.getContent().author.isAppUser()) {
            // Tab index 1 must hold a CommentTabView, which setupCommentTabs puts on every tab.
            if (binding.tabLayout.getTabCount() >= 3 && TutorialController.getInstance().getPrivateCommentTutorial().isEnabled()) {
                View view = ((CommentTabView) binding.tabLayout.getTabAt(1).getCustomView()).indicator;
                showTutorialForPrivateComments(view);
            }
        }
    }

    @Override
    protected void onPageChanged(int position) {
        super.onPageChanged(position);

        // hide private comment tutorial
        if (TutorialController.getInstance().getPrivateCommentTutorial().isEnabled() && showcase != null && showcase.isShowing()) {
            // Any tab change while the showcase is visible counts as completing the
            // private-comment step.
            TutorialController.getInstance().getPrivateCommentTutorial().completeStep();
            showcase.hide();
        }
    }

    public void showTutorialForPrivateComments(final View anchor){
        // The showcase is created and shown 200 ms later on the anchor's queue. Until then the
        // field may still be null, which onPageChanged checks for.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                showcase = ShowcaseViewWallpaper.create(TutorialContentDetailActivity.this,
                        anchor,
                        new HintShowcaseDrawer(TutorialContentDetailActivity.this, R.string.sending_tutorial_comments,
                                3, R.dimen.tutorial_content_detail_width,
                                R.dimen.tutorial_first_msg_size, R.dimen.tutorial_on_image_t7,
                                R.dimen.tutorial_on_image_t7, 2
                        ));
                showcase.show();
            }
        }, 200);
    }

    private void showGroupDiscussionTutorial(Content content) {
        // The step is completed before the dialog appears, so it counts even if the dialog is
        // dismissed without pressing its button.
        if (TutorialController.getInstance().getGroupDiscussionTutorial().isEnabled()) {
            TutorialController.getInstance().getGroupDiscussionTutorial().completeStep();
            Analytics.getInstance().track("comments.discussion_dialog", null, false);

            View dialogView = View.inflate(this, R.layout.dialog_open_comment, null);
            dialogView.findViewById(R.id.text_message);

            new MaterialDialog.Builder(this)
                    .customView(dialogView, false)
                    .positiveText(R.string.i_see)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            Analytics.getInstance().track("comments.discussion_dialog.ok", null, true);
                        }
                    })
                    .positiveColorRes(R.color.accent_green)
                    .build()
                    .show();
        }
    }
}
