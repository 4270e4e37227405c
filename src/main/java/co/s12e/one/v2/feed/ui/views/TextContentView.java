package co.s12e.one.v2.feed.ui.views;

import android.widget.LinearLayout;
import android.widget.TextView;

import co.s12e.one.v2.model.Content;

/**
 * A content as text only: a post's text, a poll's question, a link's description.
 */
public class TextContentView extends ContentView {
    protected TextView text;

    @Override
    protected void createBody(LinearLayout body) {
        text = newText(18);
        body.addView(text);
    }

    @Override
    protected void bindBody(Content content) {
        text.setText(decorate(textOf(content)));
    }
}
