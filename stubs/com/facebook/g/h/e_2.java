// Stand-in for Fresco's SimpleDraweeView under its obfuscated name (Fresco needs native code):
// an ImageView.
package com.facebook.g.h;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class e_2 extends ImageView {
    /**
     * The hierarchy argument is ignored, whereas Fresco's drawee view is set up with it.
     */
    public e_2(Context context, com.facebook.g.e.a_2 hierarchy) {
        super(context);
    }

    public e_2(Context context) {
        super(context);
    }

    public e_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public e_2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public e_2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
