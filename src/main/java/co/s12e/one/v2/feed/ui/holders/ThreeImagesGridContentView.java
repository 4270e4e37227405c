/*
 * Lays a content's pictures out in rows of two, each 120dp high, in the images group, which is
 * emptied first so a rebind starts from none.
 */
package co.s12e.one.v2.feed.ui.holders;

import android.widget.ImageView;
import android.widget.LinearLayout;

import co.s12e.one.v2.feed.ui.views.ImageContentView;
import co.s12e.one.v2.model.Content;

import java.util.List;

/**
 * A content with three pictures as a grid of two columns.
 */
public class ThreeImagesGridContentView extends ImageContentView {
    @Override
    protected void bindBody(Content content) {
        super.bindBody(content);
        List<String> urls = imagesOf(content);
        images.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < urls.size(); i++) {
            if (i % 2 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                images.addView(row);
            }
            ImageView image = newImage(120);
            // Width 0 and weight 1 share a row evenly: with three URLs the first row holds two
            // halves and the third image fills the second row alone.
            image.setLayoutParams(new LinearLayout.LayoutParams(0, dp(120), 1));
            image.setPadding(dp(1), dp(1), dp(1), dp(1));
            row.addView(image);
            loadImage(image, urls.get(i));
        }
    }
}
