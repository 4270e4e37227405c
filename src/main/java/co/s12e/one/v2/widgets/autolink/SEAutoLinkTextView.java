/*
 * Turns plain text into tappable links. setAutoLinkText lets Linkify mark web, e-mail and phone
 * spans, then installs LinkMovementMethod so that taps reach them.
 */
package co.s12e.one.v2.widgets.autolink;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose web addresses, e-mail addresses and phone numbers can be tapped.
 */
public class SEAutoLinkTextView extends TextView {
    public SEAutoLinkTextView(Context context) {
        super(context);
    }

    public SEAutoLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SEAutoLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAutoLinkText(CharSequence text) {
        // Null becomes empty text. Linkify adds its spans to this spannable copy, not to the
        // caller's text.
        SpannableString linked = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(linked, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        setText(linked);
        // Without a movement method the links would be styled but taps would do nothing.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
