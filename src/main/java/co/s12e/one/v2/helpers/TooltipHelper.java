package co.s12e.one.v2.helpers;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.sephiroth.android.library.tooltip.b_2;

/**
 * Shows a hint tooltip next to a view, over the activity's content; a tap closes it, and so does
 * Tooltip.removeAll (b_2.a).
 */
public class TooltipHelper {

    /**
     * Shows the text in a bubble just below the anchor (above it when there is no room below).
     */
    public static b_2.f showTooltip(Activity activity, View anchor, int textRes) {
        final TooltipView tooltip = new TooltipView(activity);
        tooltip.setText(textRes);
        tooltip.setTextColor(Color.WHITE);
        tooltip.setBackgroundColor(0xE0333333);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        tooltip.setPadding(padding, padding, padding, padding);
        tooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    parent.removeView(v);
                }
            }
        });

        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int[] anchorAt = new int[2];
        anchor.getLocationInWindow(anchorAt);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = anchorAt[0];
        int below = anchorAt[1] + anchor.getHeight();
        params.topMargin = below + padding * 6 < root.getHeight() || root.getHeight() == 0
                ? below : Math.max(0, anchorAt[1] - padding * 6);
        root.addView(tooltip, params);
        return tooltip;
    }

    private static class TooltipView extends TextView implements b_2.f {
        TooltipView(Activity activity) {
            super(activity);
        }
    }
}
