/*
 * Caps the list's height after normal RecyclerView measurement: when the measured height exceeds
 * maxVisibleItems times the first child's current height, it keeps the measured width and state
 * and sets the height to that cap plus extraHeight.
 */
package co.s12e.one.v2.features.ContentDetail.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class MaxHeightRecyclerView extends RecyclerView {
    /**
     * Both limits are static, so changing either one affects every instance.
     */
    public static int maxVisibleItems = 3;
    public static int extraHeight = 30;

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        int measuredHeight = getMeasuredHeight();
        // Height of maxVisibleItems rows, based on the first child (0 when there is none)
        int maxHeight = (getChildAt(0) != null ? getChildAt(0).getHeight() : 0) * maxVisibleItems;

        // With a 100px first child the cap is 300, so a 500px list measures 330; with no child the
        // cap is 0, so any nonzero height becomes 30.
        if (measuredHeight > maxHeight) {
            int resolveSizeAndState = ViewCompat.getMeasuredWidthAndState(MaxHeightRecyclerView.this);
            setMeasuredDimension(resolveSizeAndState, (maxHeight + extraHeight));
        }
    }
}
