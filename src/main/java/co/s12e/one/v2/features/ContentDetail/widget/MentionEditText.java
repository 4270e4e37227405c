/*
 * Every constructor adds one TextWatcher. It forwards the three text callbacks to the listener,
 * and after each change it scans back from the cursor to the last whitespace to find the current
 * word. The mentioning flag records that onMention was sent, so onMentionDismissed fires only
 * after a mention began, and once per mention. With no listener set, nothing is reported and the
 * flag stays as it was.
 */
package co.s12e.one.v2.features.ContentDetail.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * The comment field with @mentions: while the word being typed starts with "@", the listener
 * hears its text (onMention); otherwise it hears that the mention is over. A picked mention
 * replaces that word with "@name ". The listener also hears every text change.
 */
public class MentionEditText extends AppCompatEditText {
    private MentionListener listener;
    private boolean mentioning;

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (listener != null) {
                listener.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listener != null) {
                listener.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (listener == null) {
                return;
            }
            String mention = currentMention();
            if (mention != null) {
                mentioning = true;
                // Fires on every change while the cursor is in an @word: typing "@jo" then "@joh"
                // sends "jo" and then "joh", and a lone "@" sends an empty string.
                listener.onMention(mention);
            } else if (mentioning) {
                mentioning = false;
                listener.onMentionDismissed();
            }
            listener.afterTextChanged(s);
        }
    };

    public MentionEditText(Context context) {
        super(context);
        addTextChangedListener(watcher);
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(watcher);
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(watcher);
    }

    public void setMentionListener(MentionListener listener) {
        this.listener = listener;
    }

    /** The word before the cursor without its "@", when it starts with "@"; else null. */
    private String currentMention() {
        // getSelectionEnd can be -1 when there is no selection; clamping it to 0 makes the scan
        // below find no word.
        int end = Math.max(0, getSelectionEnd());
        CharSequence text = getText();
        if (text == null || end > text.length()) {
            return null;
        }
        int start = end;
        // Walks left from the cursor: in "hi @ann" with the cursor at 7, start stops at 3, just
        // after the space, and the result is "ann".
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
            start--;
        }
        if (start < end && text.charAt(start) == '@') {
            return text.subSequence(start + 1, end).toString();
        }
        return null;
    }

    /** Replaces the @word being typed with "@name ". */
    public void setSelectedMention(String name) {
        Editable text = getText();
        int end = Math.max(0, getSelectionEnd());
        int start = end;
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
            start--;
        }
        String mention = "@" + name + " ";
        if (start < end && text.charAt(start) == '@') {
            // With "hi @an", the cursor at 6 and the name "Ann", the range 3..6 becomes "@Ann "
            // and the cursor moves to 3 + 5 = 8, after the trailing space.
            text.replace(start, end, mention);
        } else {
            // When the word before the cursor does not start with "@", the mention is inserted at
            // the cursor and that word is kept.
            text.insert(end, mention);
        }
        setSelection(Math.min(text.length(), start + mention.length()));
        // Ends the mention here as well, so the listener hears it is over when the flag is still
        // set after the replacement.
        if (mentioning && listener != null) {
            mentioning = false;
            listener.onMentionDismissed();
        }
    }

    public interface MentionListener extends TextWatcher {
        void onMention(String text);

        void onMentionDismissed();
    }
}
