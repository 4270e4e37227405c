/*
 * Shows a content's text above a vertical column of pictures, one for each address imagesOf finds.
 * createBody builds the text and the column once, and bindBody refills both for every content it
 * is given. Subclasses change the text through decorate and the picture height through
 * imageHeightDp. Each picture, when tapped, opens the whole list in the image browser, starting at
 * that picture.
 */
package co.s12e.one.v2.feed.ui.views;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.s12e.one.v2.features.ImageBrowser.ImageBrowserActivity;
import co.s12e.one.v2.model.Content;

import java.util.ArrayList;
import java.util.List;

/**
 * A content with its pictures under its text: a post's images, a poll's picture options, a link's
 * thumbnails. A tap on a picture opens them all in ImageBrowserActivity.
 */
public class ImageContentView extends ContentView {
    protected TextView text;
    protected LinearLayout images;

    @Override
    protected void createBody(LinearLayout body) {
        text = newText(16);
        body.addView(text);
        images = new LinearLayout(context);
        images.setOrientation(LinearLayout.VERTICAL);
        body.addView(images);
    }

    @Override
    protected void bindBody(Content content) {
        String value = decorate(textOf(content));
        text.setText(value);
        // The text row is hidden when the decorated text is null or empty, so a content with only
        // pictures leaves no blank line above them.
        text.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        // bindBody can run again on the same view, so the pictures from the previous content are
        // cleared first; otherwise they would pile up below the new ones.
        images.removeAllViews();
        // The list is turned into an array because the same array is passed to every listener and
        // sent as the browser's String[] extra; it must be final to be captured.
        final String[] urls = imagesOf(content).toArray(new String[0]);
        for (int i = 0; i < urls.length; i++) {
            ImageView image = newImage(imageHeightDp());
            image.setPadding(0, dp(2), 0, dp(2));
            images.addView(image);
            loadImage(image, urls[i]);
            // a tap opens the pictures in the image browser at this one
            final int selection = i;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(new Intent(v.getContext(), ImageBrowserActivity.class)
                            .putExtra("images", urls).putExtra("selection", selection));
                }
            });
        }
    }

    @Override
    protected boolean showsImages() {
        return true;
    }

    /**
     * This is the height in dp of each picture in the column; subclasses override it, and
     * PollContentView uses 160.
     */
    protected int imageHeightDp() {
        return 200;
    }

    /**
     * IMAGE and TEXT contents take all of their image data, and LINK contents take their link
     * images. POLL contents take only the image options with non-empty content, kept in option
     * order. Every other type returns an empty list, so its column stays empty.
     */
    protected static List<String> imagesOf(Content content) {
        List<String> urls = new ArrayList<>();
        switch (content.type) {
            case IMAGE:
            case TEXT:
                urls.addAll(content.getImageData().images);
                break;
            case LINK:
                urls.addAll(content.getLinkData().images);
                break;
            case POLL:
                for (Content.PollOption option : content.getPollData().options) {
                    if (option.type == Content.PollOptionType.IMAGE && !TextUtils.isEmpty(option.content)) {
                        urls.add(option.content);
                    }
                }
                break;
            default:
                break;
        }
        return urls;
    }
}
