package co.s12e.one.v2.feed.ui.holders;

import co.s12e.one.v2.feed.ui.views.ImageContentView;

/**
 * A content with one picture, shown large.
 */
public class SingleImageContentView extends ImageContentView {
    @Override
    protected int imageHeightDp() {
        return 260;
    }
}
