/*
 * Draws its layers in its own onDraw, behind its children. While attached, it schedules a redraw
 * about every 50 ms, and each layer works out its position from uptime, which makes the layers
 * move. All layers share one drift distance.
 */
package co.s12e.one.v2.widgets.floatBackground;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A container whose background is a set of slowly drifting pictures (FloatBackgroundLayer),
 * drawn behind its children and moving while it is on screen.
 */
public class FloatBackground extends FrameLayout {
    private final List<FloatBackgroundLayer> layers = new ArrayList<FloatBackgroundLayer>();
    private final float drift;
    private boolean attached;

    public FloatBackground(Context context) {
        this(context, null);
    }

    public FloatBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; without this call the layers would never draw.
        setWillNotDraw(false);
        // 16 dp in pixels: on a density-2.0 screen, drift is 32 px, the furthest a layer strays
        // from its point.
        drift = 16 * context.getResources().getDisplayMetrics().density;
    }

    public void addLayer(FloatBackgroundLayer layer) {
        layers.add(layer);
        // Also restarts the redraw loop, which stops while there are no layers.
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One timestamp for every layer in a frame keeps them consistent with each other.
        long now = SystemClock.uptimeMillis();
        for (FloatBackgroundLayer layer : layers) {
            layer.draw(canvas, getWidth(), getHeight(), now, drift);
        }
        // Not rescheduled when detached or empty; the loop resumes with the next draw that happens
        // for some other reason.
        if (attached && !layers.isEmpty()) {
            postInvalidateDelayed(50);
        }
    }
}
