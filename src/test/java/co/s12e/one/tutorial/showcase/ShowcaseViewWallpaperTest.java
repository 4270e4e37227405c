/*
 * Checks that a showcase hint made by ShowcaseViewWallpaper.create is added as the top child of
 * the window's decor view, and that showing it tints the status bar by blending the drawer's base
 * colour over the current colour, while hiding it restores the colour it had before.
 */
package co.s12e.one.tutorial.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseViewWallpaperTest {

    @Test
    public void hintCoversTheWindowAndTintsTheStatusBarWhileShown() {
        // A plain AppCompat activity with one view as its whole content gives the hint something
        // to point at.
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        View anchor = new View(activity);
        activity.setContentView(anchor);
        // A known starting colour, so both the tint and its restoration can be compared exactly.
        activity.getWindow().setStatusBarColor(Color.BLUE);
        HintShowcaseDrawer drawer = new HintShowcaseDrawer(activity, R.string.t_close_app_confirmation, 3,
                R.dimen.abc_config_prefDialogWidth, R.dimen.abc_text_size_body_1_material, 40, 40, 1, true);

        ShowcaseView hint = ShowcaseViewWallpaper.create(activity, anchor, drawer);
        // Two levels up from android.R.id.content is the root the hint is added to; its last child
        // is drawn on top of the rest.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getParent().getParent();
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof ShowcaseView);

        hint.show();
        // The tint is the base colour composited over blue, so a translucent base keeps some of
        // the blue.
        assertEquals(ColorUtils.compositeColors(drawer.getBaseColor(), Color.BLUE), activity.getWindow().getStatusBarColor());
        hint.hide();
        assertEquals(Color.BLUE, activity.getWindow().getStatusBarColor());
    }
}
