/*
 * Shows a hint anchored to the view passed to onLayoutReady, but only while the first-message
 * wizard is on its input-chat step. The showcase is not stored in a field, so nothing here can
 * hide it later.
 */
package co.s12e.one.v2.features.ChatCreation;

import android.view.View;

import co.s12e.one.R;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.tutorial.showcase.HintShowcaseDrawer;
import co.s12e.one.tutorial.showcase.ShowcaseViewWallpaper;

public class TutorialInputChatActivity extends InputChatActivity {
    @Override
    protected void onLayoutReady(final View anchor) {
        if (TutorialController.getInstance().getFirstMessageWizard().isStepInputChatMessage()) {
            ShowcaseViewWallpaper
                    .create(this, anchor, new HintShowcaseDrawer(this, R.string.sending_tutorial_3, 3, R.dimen.tutorial_first_msg_hint_bg_width, R.dimen.tutorial_first_msg_size, R.dimen.action_button_size, R.dimen.tutorial_first_msg_btn_send_height, 1))
                    .show();
        }
    }
}
