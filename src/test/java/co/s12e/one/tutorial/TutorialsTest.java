/*
 * Opens the content-creation and chat-creation tutorial screens with the intents that start them,
 * checks that each hint is showing, performs the action the hint asks for and checks that the hint
 * goes and that its step is saved in PreferenceStore. Each test first resets its tutorial so the
 * hint shows whatever an earlier run saved. open builds, starts and shows the activity and lets
 * delayed main-looper work run; close tears down the last screen it opened. The last test only
 * uses the stored value: a new LinkSearchTutorial continues from the saved step, not from the
 * start.
 */
package co.s12e.one.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import co.s12e.one.LaunchApp;
import co.s12e.one.R;
import co.s12e.one.core.config.PreferenceStore;
import co.s12e.one.v2.features.ChatCreation.TutorialCreateChatActivity;
import co.s12e.one.v2.features.ContentCreation.CreateContentActivity;
import co.s12e.one.v2.features.ContentCreation.TutorialCreateContentActivity;
import co.s12e.one.v2.features.ImagePicker.SearchImageActivity;
import co.s12e.one.v2.model.ContentDraft;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hints of content creation: each shows on its screen, its step completes and is stored. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    /**
     * The last screen opened, kept so close can stop it; null when a test opened none.
     */
    private org.robolectric.android.controller.ActivityController<? extends co.s12e.one.v2.view.activity.BaseActivity> controller;

    private TutorialCreateContentActivity open(Intent intent) {
        return open(TutorialCreateContentActivity.class, intent);
    }

    /**
     * setup() runs create, start and resume; the 500 ms idle lets delayed posts run, such as
     * showing the hint.
     */
    private <T extends co.s12e.one.v2.view.activity.BaseActivity> T open(Class<T> screen, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> built = Robolectric.buildActivity(screen, intent).setup().visible();
        controller = built;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return built.get();
    }

    @org.junit.After
    public void close() {
        if (controller != null) {
            // Pauses, stops and destroys in lifecycle order so the screen and its hint are
            // released before the next test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void linkSearchHintGoesOnceTheUserTypes() {
        // Clears the stored step so the hint shows in this run.
        TutorialController.getInstance().getLinkSearchTutorial().reset();
        // The link intent with empty text and a new draft, as a caller would start link posting.
        TutorialCreateContentActivity screen = open(CreateContentActivity.createLinkIntent(RuntimeEnvironment.getApplication(), "", new ContentDraft()));
        assertNotNull("no hint", screen.getVideoPlayer());
        assertTrue(screen.getVideoPlayer().isShowing());

        ((EditText) screen.findViewById(R.id.url_input)).setText("news");
        // Two seconds of main-looper time lets any delayed hiding and the step save run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.getVideoPlayer().isShowing());
        // STEP_2 stored under the tutorial's key means the first step is done and saved.
        assertEquals(BaseTutorial.STEP_2, PreferenceStore.getInstance().getInt("TUTORIAL__LINK_SEARCH", 0));
    }

    @Test
    public void imageWebSearchHintPointsAtTheWebTileUntilItIsUsed() throws Exception {
        TutorialController.getInstance().getImageWebSearchTutorial().reset();
        // Image posting is chosen by the action plus the image category, not by a factory method.
        Intent post = new Intent(RuntimeEnvironment.getApplication(), TutorialCreateContentActivity.class)
                .setAction(CreateContentActivity.ACTION_CREATE).addCategory(CreateContentActivity.CATEGORY_IMAGE);
        TutorialCreateContentActivity screen = open(post);
        assertNotNull("no hint", screen.getVideoPlayer());
        assertTrue(screen.getVideoPlayer().isShowing());

        ArrayList<View> tiles = new ArrayList<>();
        // Finds the web-search tile by its label; the click goes to the label's parent, the view
        // that handles clicks.
        screen.getWindow().getDecorView().findViewsWithText(tiles, screen.getString(R.string.t_web_image_search), View.FIND_VIEWS_WITH_TEXT);
        ((View) tiles.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.getVideoPlayer().isShowing());
        assertEquals(BaseTutorial.STEP_2, PreferenceStore.getInstance().getInt("TUTORIAL__IMAGE_WEB_SEARCH", 0));
        // Using the tile also opens SearchImageActivity, the next activity LaunchApp records as
        // started.
        assertEquals(SearchImageActivity.class.getName(), LaunchApp.nextStarted().getComponent().getClassName());
    }

    @Test
    public void recipientFilterHintGoesOnceTheFilterIsTapped() {
        TutorialController.getInstance().getMFSFilterTutorial().reset();
        TutorialCreateChatActivity screen = open(TutorialCreateChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TutorialCreateChatActivity.class));
        assertNotNull("no hint", screen.getVideoPlayer());
        assertTrue(screen.getVideoPlayer().isShowing());

        // Tapping the location filter completes the recipient-filter hint.
        screen.findViewById(R.id.mfs_location_filter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(screen.getVideoPlayer().isShowing());
        assertEquals(BaseTutorial.STEP_2, PreferenceStore.getInstance().getInt("TUTORIAL__MFS_FILTER_BAR", 0));
    }

    @Test
    public void aStepCompletedAfterARestartFollowsTheStoredStep() {
        // Stands for a step saved by an earlier run; the new instance must read it rather than
        // start from the first step.
        PreferenceStore.getInstance().putInt("TUTORIAL__LINK_SEARCH", BaseTutorial.STEP_2);
        new LinkSearchTutorial().completeStep();
        assertEquals(BaseTutorial.STEP_3, PreferenceStore.getInstance().getInt("TUTORIAL__LINK_SEARCH", 0));
        // After STEP_3 the tutorial reports itself disabled, so its hint would not show again.
        assertFalse(new LinkSearchTutorial().isEnabled());
    }
}
