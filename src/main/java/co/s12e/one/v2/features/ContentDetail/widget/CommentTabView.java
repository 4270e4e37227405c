/*
 * Lays out a single-line title with a small round dot in the accent red colour to its right, both
 * centred in a horizontal row. The dot starts invisible. Callers show it through the public
 * indicator field, because nothing here changes its visibility again.
 */
package co.s12e.one.v2.features.ContentDetail.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.s12e.one.R;

/**
 * A comment tab's view: its title and a red dot (indicator) while it has new comments.
 */
public class CommentTabView extends LinearLayout {
    public final TextView title;
    public final View indicator;

    public CommentTabView(Context context) {
        this(context, null);
    }

    public CommentTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setSingleLine(true);
        addView(title);
        indicator = new View(context);
        // 8dp in pixels: at density 2.0 the dot is 16px square, with an 8px left margin before it.
        int size = (int) (8 * context.getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = size / 2;
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(context.getResources().getColor(R.color.accent_red));
        indicator.setBackground(dot);
        // INVISIBLE rather than GONE keeps the dot's space, so the title does not shift when the
        // dot appears.
        indicator.setVisibility(INVISIBLE);
        addView(indicator, params);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }
}
