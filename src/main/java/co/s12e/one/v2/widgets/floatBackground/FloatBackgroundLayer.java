package co.s12e.one.v2.widgets.floatBackground;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One picture of a FloatBackground: drawn centred at a point given in fractions of the view's
 * width and height (0..1), drifting slowly around it.
 */
public class FloatBackgroundLayer {
    private final Drawable drawable;
    private final float x;
    private final float y;
    /** Where in its drift cycle this layer starts, so layers don't move in step. */
    private final double phase;

    public FloatBackgroundLayer(Context context, float x, float y, int drawableRes) {
        this.drawable = ContextCompat.getDrawable(context, drawableRes);
        this.x = x;
        this.y = y;
        this.phase = (x * 7 + y * 13) * Math.PI;
    }

    /** Draws the layer for the given time (ms) into a view of the given size. */
    void draw(Canvas canvas, int width, int height, long time, float drift) {
        if (drawable == null) {
            return;
        }
        double angle = phase + time / 4000.0;
        int cx = (int) (x * width + Math.cos(angle) * drift);
        int cy = (int) (y * height + Math.sin(angle * 0.7) * drift);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) (drift * 2);
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (drift * 2);
        drawable.setBounds(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        drawable.draw(canvas);
    }
}
