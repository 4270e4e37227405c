/*
 * Runs the main screen in tutorial form for the first-message wizard kept by TutorialController.
 * While the wizard is at its congratulation step, the screen reports tutorial mode with the action
 * bar disabled, and toggling the menu completes that step. In that step, hiding the menu or
 * refreshing shows a hint showcase on the create button. At the click-create-button step,
 * onFabReady waits for the button's layout to reach a computed bottom edge, then shows a hint.
 * Clicking that hint moves the wizard to the select-user step, saves a pre-filled
 * contact-selection state and opens the tutorial chat-creation screen.
 */
package co.s12e.one.v2.features.MainPage;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import co.s12e.one.R;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.logging.Logger;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.tutorial.showcase.HintShowcaseDrawer;
import co.s12e.one.tutorial.showcase.ShowcaseViewWallpaper;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.ChatCreationIntents;
import co.s12e.one.v2.SelectApp;
import co.s12e.one.v2.features.ChatCreation.CreateChatActivity;
import co.s12e.one.v2.features.MFS.MFSStateStore;

import com.github.amlcurran.showcaseview.ShowcaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main activity that drives the first-message tutorial.
 */
public class TutorialMainActivity extends MainActivity {
    /**
     * Only reports whether the wizard is at its congratulation step; tutorial mode, the disabled
     * action bar and both menu hooks all rely on this single check.
     */
    protected boolean resetBadgeCount() {
        return TutorialController.getInstance().getFirstMessageWizard()
                .isStepCongratulation();
    }

    @Override
    protected boolean isTutorialMode() {
        return resetBadgeCount();
    }

    @Override
    protected boolean isActionBarDisabled() {
        return resetBadgeCount();
    }

    @Override
    protected void onMenuToggling() {
        if (resetBadgeCount()) {
            TutorialController.getInstance().getFirstMessageWizard()
                    .completeStep();
        }
    }

    @Override
    protected void onRefresh() {
        // A refresh is handled like hiding the menu, so it can also put up the hint.
        onMenuHidden();
    }

    @Override
    protected void onMenuHidden() {
        if (resetBadgeCount()) {
            // The current showcase is hidden before it is replaced, so two hints do not stack.
            if (videoPlayer != null && videoPlayer.isShowing()) {
                videoPlayer.hide();
            }
            videoPlayer = this.createHintShowcase(R.string.sending_tutorial_4);
            // Replaces the button's click listener; the new one hides the hint and refreshes the
            // options menu before it runs the usual onFabClicked.
            createFab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    videoPlayer.hide();
                    invalidateOptionsMenu();
                    onFabClicked();
                }
            });
            videoPlayer.show();
        }
    }

    @Override
    protected void onFabReady() {
        if (TutorialController.getInstance().getFirstMessageWizard()
                .isStepClickCreateButton()) {
            createFab.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The target bottom edge is d_2.b minus getMode() minus the button's bottom
                    // margin: with 1920, 0 and 48, the hint waits for a layout whose bottom is
                    // exactly 1872.
                    final float targetBottom = in.srain.cube.f.d_2.b - SelectApp.getInstance().getMode()
                            - ((FrameLayout.LayoutParams) v.getLayoutParams()).bottomMargin;
                    Logger.getInstance().info("TutorialMainActivity", "left:%s, top:%s, right:%s, bottom:%s, targetBottom:%s",
                            left, top, right, bottom, targetBottom);
                    // Show the hint only once the button has settled at its final position
                    if (bottom == targetBottom) {
                        // The listener is removed on the first match, so later layout passes that
                        // reach the same edge do not add more hints. The hint itself is created 50
                        // ms later.
                        v.removeOnLayoutChangeListener(this);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.getInstance().info("TutorialMainActivity", "postDelayed");
                                videoPlayer = createHintShowcase(R.string.sending_tutorial_1);
                                createFab.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        videoPlayer.hide();
                                        // The wizard advances before the selection state is saved
                                        // and the screen is started.
                                        TutorialController.getInstance()
                                                .getFirstMessageWizard()
                                                .setSelectUserStep();
                                        // create MFS state to shortcut choosing user step
                                        List<Object> mockedMFS = new ArrayList<>();
                                        mockedMFS.add(FriendRequestRepository.getInstance()
                                                .getContact("1").appContact);
                                        MFSStateStore.MFSState restoredState = new MFSStateStore.MFSState();
                                        restoredState.selectedContacts = mockedMFS;
                                        restoredState.selectedGroups = new ArrayList<>();
                                        restoredState.searchText = null;
                                        restoredState.extras = null;
                                        // Scroll position, scroll offset and tab are set to -1.
                                        // Both counts equal the one pre-selected contact, so the
                                        // saved state holds a single selection.
                                        restoredState.scrollPosition = -1;
                                        restoredState.scrollOffset = -1;
                                        restoredState.selectedTab = -1;
                                        restoredState.selectionMode = 0;
                                        restoredState.selectedCount = mockedMFS.size();
                                        restoredState.initialCount = mockedMFS.size();
                                        MFSStateStore.getInstance().saveState(restoredState);

                                        Intent intent = new Intent(
                                                TutorialMainActivity.this, CreateChatActivity.getTutorialActivityClass());
                                        intent.setAction(ChatCreationIntents.ACTION_CREATE_CHAT);
                                        // The state is saved before the activity starts and the
                                        // start is flagged with restore_mfs, so the state is
                                        // already in the store when the new screen opens.
                                        intent.putExtra("restore_mfs", true);
                                        startActivityForResult(intent, 65295);
                                        HashMap<String, String> data = new HashMap<String, String>();
                                        data.put("is_tutorial", "1");
                                        data.put("create_button_source", "content_view");
                                        Analytics.getInstance().track(
                                                "main.create",
                                                data, true);
                                    }
                                });

                                videoPlayer.show();
                            }
                        }, 50);

                    }
                }
            });
        }
    }

    /**
     * Every hint is a showcase on createFab, drawn by HintShowcaseDrawer from the given text
     * resource and the tutorial and action-button dimensions.
     */
    private ShowcaseView createHintShowcase(int textId) {
        return ShowcaseViewWallpaper.create(this, createFab,
                new HintShowcaseDrawer(this, textId, 1,
                        R.dimen.tutorial_first_msg_hint_bg_width,
                        R.dimen.tutorial_first_msg_size,
                        R.dimen.action_button_size,
                        R.dimen.action_button_size));
    }
}
