package co.s12e.one.v2.feed.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a text in a TextView, hiding the view when there is none.
 */
public final class TextBinder {
    private TextBinder() {
    }

    public static void bindText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
