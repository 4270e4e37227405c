package co.s12e.one.v2.feed.ui.views;

import android.graphics.Typeface;
import android.widget.LinearLayout;

/**
 * A quoted content: its text in italics, set in from the left.
 */
public class QuoteContentView extends TextContentView {
    @Override
    protected void createBody(LinearLayout body) {
        super.createBody(body);
        text.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        text.setPadding(dp(16), 0, 0, 0);
    }
}
