// Stand-in for the sephiroth tooltip library's Tooltip under its obfuscated name b_2: f is its
// TooltipView, a(Context) its removeAll. The app's tooltips are views that implement f.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class b_2 {
    /** TooltipView */
    public interface f {
        boolean isShown();
    }

    /** removeAll(context): takes every tooltip off the activity's window; true if one was shown. */
    public static boolean a(Context context) {
        return context instanceof Activity && remove(((Activity) context).getWindow().getDecorView());
    }

    private static boolean remove(View view) {
        if (view instanceof f) {
            ((ViewGroup) view.getParent()).removeView(view);
            return true;
        }
        boolean removed = false;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                removed |= remove(group.getChildAt(i));
            }
        }
        return removed;
    }
}
