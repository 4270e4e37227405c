/*
 * Shows a link as a card: thumbnail, title, description and address, stacked in the body in that
 * order. A tap on the body opens the address with ACTION_VIEW. A content that is not a LINK shows
 * only its text in the title slot, with the other rows hidden and no tap handler.
 */
package co.s12e.one.v2.feed.ui.views;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.s12e.one.v2.model.Content;

/**
 * A link: its thumbnail, title, description and address; tapping it opens the page.
 */
public class LinkContentView extends ContentView {
    protected ImageView thumbnail;
    protected TextView title;
    protected TextView description;
    protected TextView url;

    @Override
    protected void createBody(LinearLayout body) {
        thumbnail = newImage(160);
        body.addView(thumbnail);
        title = newText(16);
        body.addView(title);
        description = newText(14);
        body.addView(description);
        url = newText(12);
        // The address is drawn in a fixed, fully opaque blue, given as an ARGB value.
        url.setTextColor(0xFF1E88E5);
        body.addView(url);
    }

    @Override
    protected void bindBody(Content content) {
        // The listener must be cleared here because a view that earlier showed a link would
        // otherwise keep opening that link's page when tapped.
        if (content.type != Content.Type.LINK) {
            title.setText(textOf(content));
            title.setVisibility(View.VISIBLE);
            body.setOnClickListener(null);
            description.setVisibility(View.GONE);
            url.setVisibility(View.GONE);
            thumbnail.setVisibility(View.GONE);
            return;
        }
        final Content.LinkData link = content.getLinkData();
        title.setText(link.title);
        // An empty title or description is hidden rather than left as a blank row, while the
        // address row is always shown.
        title.setVisibility(TextUtils.isEmpty(link.title) ? View.GONE : View.VISIBLE);
        description.setText(link.description);
        description.setVisibility(TextUtils.isEmpty(link.description) ? View.GONE : View.VISIBLE);
        url.setText(link.url);
        url.setVisibility(View.VISIBLE);
        // Only the first link image is used as the thumbnail, and with no images the thumbnail row
        // is hidden.
        if (link.images.isEmpty()) {
            thumbnail.setVisibility(View.GONE);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            loadImage(thumbnail, link.images.get(0));
        }
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address makes the tap do nothing, so no intent is built from it.
                if (TextUtils.isEmpty(link.url)) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.url));
                // NEW_TASK lets startActivity succeed even when the view's context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The exception is caught so that a tap on a device with nothing able to open the
                // address does not crash the feed.
                try {
                    v.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no browser: nothing to open it with
                }
            }
        });
    }
}
