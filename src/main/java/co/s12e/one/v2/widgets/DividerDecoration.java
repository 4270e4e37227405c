/*
 * Gives every row except the last a bottom offset of the divider thickness, then paints a
 * rectangle of that size into the gap. ItemDecoration.onDraw runs before the rows draw, so the
 * line sits underneath them.
 */
package co.s12e.one.v2.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line (thickness and colour from resources) between the rows of a vertical list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int thickness;
    private final Paint paint = new Paint();

    public DividerDecoration(Context context, int thicknessDimenRes, int colorRes) {
        // At least 1 px, so a dimension that rounds down to 0 still shows a line.
        thickness = Math.max(1, context.getResources().getDimensionPixelSize(thicknessDimenRes));
        paint.setColor(ContextCompat.getColor(context, colorRes));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Compares the adapter position with the item count. With 5 items, positions 0 to 3 get
        // the thickness below them and position 4 gets 0, so no line trails the list.
        outRect.set(0, 0, 0, parent.getChildAdapterPosition(view) < state.getItemCount() - 1 ? thickness : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Stops before the last attached child. Each line starts at the child's bottom plus its
        // bottom margin, which is the top of the gap getItemOffsets reserved.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            canvas.drawRect(left, top, right, top + thickness, paint);
        }
    }
}
