package co.s12e.one.v2.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layout that notices the soft keyboard by its own height: when it shrinks by more than a
 * quarter of the tallest height it had, the keyboard is taken as shown with the difference as its
 * height; when it grows back, as hidden.
 */
public class SoftKeyboardSizeWatchLayout extends FrameLayout {
    public interface OnSizeChangedListener {
        void onHidden();

        /** The keyboard shows, this many pixels high. */
        void onSizeChanged(int keyboardHeight);
    }

    private OnSizeChangedListener listener;
    private int fullHeight;
    private boolean keyboardShown;

    public SoftKeyboardSizeWatchLayout(Context context) {
        super(context);
    }

    public SoftKeyboardSizeWatchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftKeyboardSizeWatchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && oldw != 0) {
            // rotated: start over
            fullHeight = h;
        }
        fullHeight = Math.max(fullHeight, h);
        int keyboardHeight = fullHeight - h;
        if (keyboardHeight > fullHeight / 4) {
            keyboardShown = true;
            if (listener != null) {
                listener.onSizeChanged(keyboardHeight);
            }
        } else if (keyboardShown) {
            keyboardShown = false;
            if (listener != null) {
                listener.onHidden();
            }
        }
    }
}
