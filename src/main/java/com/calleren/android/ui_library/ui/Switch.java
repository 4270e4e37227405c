/*
 * Draws the platform switch, then a filled red circle over it while the indicator flag is on.
 * Setting the flag triggers a redraw only when the value actually changes.
 */
package com.calleren.android.ui_library.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A switch with an optional red dot in its top right corner (e.g. unread chats).
 */
public class Switch extends android.widget.Switch {
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean indicatorVisible;

    public Switch(Context context) {
        this(context, null);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorPaint.setColor(Color.RED);
    }

    public void setIndicatorVisible(boolean visible) {
        // An unchanged value skips invalidate, which avoids redundant redraws.
        if (indicatorVisible != visible) {
            indicatorVisible = visible;
            invalidate();
        }
    }

    public boolean isIndicatorVisible() {
        return indicatorVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorVisible) {
            // 4 dp: at density 3.0 the radius is 12 px, and the centre sits 12 px from the right
            // and top edges, so the dot touches both edges.
            float radius = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - radius, radius, radius, indicatorPaint);
        }
    }
}
