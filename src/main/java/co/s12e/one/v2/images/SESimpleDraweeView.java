/*
 * Subclasses e_2 and adds no behavior of its own. Each of its five constructors passes its
 * arguments unchanged to the matching e_2 constructor, including the one that takes a
 * com.facebook.g.e.a_2 hierarchy.
 */
package co.s12e.one.v2.images;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.g.h.e_2;

public class SESimpleDraweeView extends e_2 {

    public SESimpleDraweeView(Context context, com.facebook.g.e.a_2 hierarchy) {
        super(context, hierarchy);
    }

    public SESimpleDraweeView(Context context) {
        super(context);
    }

    public SESimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SESimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SESimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
