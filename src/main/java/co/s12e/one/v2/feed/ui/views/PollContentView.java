package co.s12e.one.v2.feed.ui.views;

import android.graphics.Typeface;
import android.widget.LinearLayout;

/**
 * A poll: its question in bold, its picture options, and (from ContentView) its answers to vote
 * with. Other contents show as in ImageContentView.
 */
public class PollContentView extends ImageContentView {
    @Override
    protected void createBody(LinearLayout body) {
        super.createBody(body);
        text.setTypeface(Typeface.DEFAULT_BOLD);
        text.setTextSize(18);
    }

    @Override
    protected int imageHeightDp() {
        return 160;
    }
}
