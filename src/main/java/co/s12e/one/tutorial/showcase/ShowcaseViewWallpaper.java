/*
 * Builds a tutorial overlay that highlights one anchor view with a caller-supplied drawer and sits
 * on top of the whole window. While the overlay is shown, the status bar is tinted to match the
 * overlay's base colour, and the colour read at creation is put back on hide. A touch listener
 * lets the overlay handle only touches near the highlighted target and consumes the rest.
 */
package co.s12e.one.tutorial.showcase;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;

import in.srain.cube.f.d_2;

// 此类是个工具类 用与展示引导视图

public class ShowcaseViewWallpaper {

    private static boolean hasStatusBar() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static ShowcaseView create(AppCompatActivity activity, View targetAnchorView, final HintShowcaseDrawer showcaseDrawer) {
        // 5.0 以下无法读取和设置 status bar 颜色
        final Window window = activity.getWindow();
        // Colour read once here, before the overlay exists; show blends over it and hide restores
        // it.
        int statusBarColorExist = hasStatusBar() ? window.getStatusBarColor() : Color.TRANSPARENT;
        // Climbs two levels above the content frame so the overlay also covers the action bar
        // area; inserting at index childCount places it above every existing child.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getParent().getParent();
        int index = rootView.getChildCount();

        final ShowcaseView showcaseView = new ShowcaseView.Builder(activity)
                .setTarget(new ViewTarget(targetAnchorView))
                .setParent(rootView, index)
                .setShowcaseDrawer(showcaseDrawer)
                .build();

        showcaseView.hideButton();
        // Final copy so both listener callbacks below share the same captured value.
        final int statusBarColor = statusBarColorExist;
        showcaseView.setOnShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                if (hasStatusBar()) {
                    window.setStatusBarColor(statusBarColor);
                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                if (hasStatusBar()) {
                    // The drawer's base colour is composited over the original bar colour, so a
                    // translucent overlay colour darkens the bar the same way it darkens the
                    // screen.
                    window.setStatusBarColor(ColorUtils.compositeColors(showcaseDrawer.getBaseColor(), statusBarColor));
                }
            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

            }
        });


        showcaseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Works on a copy so growing the margin never changes the drawer's own rectangle.
                RectF rect = new RectF(showcaseDrawer.getTargetRect());
                // Each side grows by 20 * d_2.c: with a rect of (100,100,200,200) and d_2.c = 2
                // this becomes (60,60,240,240).
                rect.left -= 20 * d_2.c;
                rect.top -= 20 * d_2.c;
                rect.right += 20 * d_2.c;
                rect.bottom += 20 * d_2.c;
                // True consumes touches outside the grown rectangle; false inside leaves the event
                // to the overlay's own touch handling.
                return !rect.contains(event.getRawX(), event.getRawY());
            }
        });

        return showcaseView;
    }
}
