/*
 * Text view that handles taps on clickable spans itself. Touch coordinates are mapped to a
 * character offset, the span at that offset is selected on press and fired on release, and the
 * registered listener is then told that a link was clicked.
 */
package co.s12e.one.v2.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.github.rockerhieu.emojicon.EmojiconTextView;

public class LinkTextView extends EmojiconTextView {

	private LinkClickListener listener;

	protected LinkTextView() {
		super(null);
	}

	public LinkTextView(Context context) {
		super(context);
	}

	public LinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(LinkClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CharSequence text = getText();

		// Only SpannableString text is examined; other text, other actions, or a touch that misses
		// a link return false, so the event is not consumed.
		if (text instanceof SpannableString) {
			SpannableString buffer = (SpannableString) text;
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_MOVE) {
				int x = (int)event.getX();
				int y = (int)event.getY();

				// Converts view coordinates to layout coordinates: a touch at x = 50 with 10 px
				// left padding and no scroll becomes x = 40.
				x -= getTotalPaddingLeft();
				y -= getTotalPaddingTop();

				x += getScrollX();
				y += getScrollY();

				Layout layout = getLayout();
				// Maps the layout y to a line, then x to the nearest character offset on that
				// line.
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// A zero-width range returns the spans that cover that one offset.
				ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(this);
						// A listener must be set before a link is released on, because it is
						// called without a check.
						listener.onLinkClick();
					}
					else if (action == MotionEvent.ACTION_DOWN) {
						// On press, selects the span's text range as visual feedback.
						Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
					}
					// Move events over a link are consumed too, so the press is not passed to a
					// parent.
					return true;
				}
			}
		}

		return false;
	}


	public interface LinkClickListener {
		void onLinkClick();
	}
}
