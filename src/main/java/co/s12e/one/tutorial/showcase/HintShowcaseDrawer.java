/*
 * The buffer goes through three steps: erase fills it with BASE_COLOR, drawShowcase clears the
 * target and paints the bubble on top, and drawToCanvas copies the result to the screen.
 * drawShowcase also records the target bounds in targetRect, which getTargetRect reads.
 * getTargetRect therefore reflects the most recent draw, and returns an empty rectangle at the
 * origin before any draw. All sizes are fixed when the drawer is built, and the library's colour
 * setters have no effect.
 */
package co.s12e.one.tutorial.showcase;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;

/**
 * Draws a tutorial hint: the screen dimmed, the target cut out (an oval, or a rectangle for shape
 * 2) and a bubble with the hint text above the target (position 1) or below it (position 3).
 * Sizes are dimension resources, or pixels for the target when sizeInPixels is set.
 */
public class HintShowcaseDrawer implements ShowcaseDrawer {
    private static final int BASE_COLOR = 0xB3000000;
    private static final int POSITION_ABOVE = 1;
    private static final int SHAPE_RECT = 2;

    private final Activity activity;
    private final String text;
    private final int position;
    private final int bubbleWidth;
    private final int targetWidth;
    private final int targetHeight;
    private final int shape;
    private final float margin;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the cut-out bounds in buffer coordinates. Each drawShowcase call overwrites it.
     */
    private final RectF targetRect = new RectF();

    public HintShowcaseDrawer(Activity activity, int textId, int position, int bubbleWidthId, int textSizeId,
                              int targetWidthId, int targetHeightId) {
        // Uses shape 1, which is drawn as an oval because every shape other than SHAPE_RECT is
        // drawn as an oval.
        this(activity, textId, position, bubbleWidthId, textSizeId, targetWidthId, targetHeightId, 1);
    }

    public HintShowcaseDrawer(Activity activity, int textId, int position, int bubbleWidthId, int textSizeId,
                              int targetWidthId, int targetHeightId, int shape) {
        this(activity, textId, position, bubbleWidthId, textSizeId, targetWidthId, targetHeightId, shape, false);
    }

    public HintShowcaseDrawer(Activity activity, int textId, int position, int bubbleWidthId, int textSizeId,
                              int targetWidth, int targetHeight, int shape, boolean sizeInPixels) {
        Resources res = activity.getResources();
        this.activity = activity;
        this.text = activity.getString(textId);
        this.position = position;
        this.bubbleWidth = res.getDimensionPixelSize(bubbleWidthId);
        // When sizeInPixels is false, the two target arguments are dimension resource ids and are
        // resolved here. When it is true, they are taken as pixel counts.
        this.targetWidth = sizeInPixels ? targetWidth : res.getDimensionPixelSize(targetWidth);
        this.targetHeight = sizeInPixels ? targetHeight : res.getDimensionPixelSize(targetHeight);
        this.shape = shape;
        // Eight density-independent pixels, so 16 px at density 2. It serves as the bubble's inner
        // padding, the gap between target and bubble, and the bubble's corner radius.
        this.margin = 8 * res.getDisplayMetrics().density;
        textPaint.setTextSize(res.getDimension(textSizeId));
        // CLEAR makes every pixel the eraser touches fully transparent, which punches the target
        // hole through the BASE_COLOR fill.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        bubblePaint.setColor(Color.WHITE);
    }

    public int getBaseColor() {
        return BASE_COLOR;
    }

    /**
     * The cut-out around the target, in screen coordinates.
     */
    public RectF getTargetRect() {
        // Uses the content view's grandparent as the window root. Its screen origin shifts buffer
        // coordinates to screen coordinates.
        View root = (View) activity.findViewById(android.R.id.content).getParent().getParent();
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        // Offsets a copy, so the stored targetRect stays in buffer coordinates.
        RectF rect = new RectF(targetRect);
        rect.offset(origin[0], origin[1]);
        return rect;
    }

    @Override
    public void drawShowcase(Bitmap buffer, float x, float y, float scaleMultiplier) {
        Canvas canvas = new Canvas(buffer);
        // Centres the target on (x, y). For example, x=100, y=200 with an 80×40 target gives 60,
        // 180, 140, 220. scaleMultiplier is not used.
        targetRect.set(x - targetWidth / 2f, y - targetHeight / 2f, x + targetWidth / 2f, y + targetHeight / 2f);
        if (shape == SHAPE_RECT) {
            canvas.drawRect(targetRect, eraser);
        } else {
            canvas.drawOval(targetRect, eraser);
        }
        // Wraps the text to the bubble width minus a margin on each side, with centred lines.
        StaticLayout layout = new StaticLayout(text, textPaint, (int) (bubbleWidth - 2 * margin),
                Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        float height = layout.getHeight() + 2 * margin;
        // Centres the bubble on x and keeps it inside the buffer's width. With a buffer width of
        // 720, a bubble width of 400 and x=650: 450 is capped to 320. With x=100, -100 is raised
        // to 0.
        float left = Math.max(0, Math.min(x - bubbleWidth / 2f, buffer.getWidth() - bubbleWidth));
        // Any position other than POSITION_ABOVE puts the bubble below the target.
        float top = position == POSITION_ABOVE ? targetRect.top - margin - height : targetRect.bottom + margin;
        canvas.drawRoundRect(new RectF(left, top, left + bubbleWidth, top + height), margin, margin, bubblePaint);
        // Shifts the canvas after the bubble has been drawn, so the text lands inside the padding
        // while the bubble itself stays unshifted.
        canvas.translate(left + margin, top + margin);
        layout.draw(canvas);
    }

    @Override
    public int getShowcaseWidth() {
        return targetWidth;
    }

    @Override
    public int getShowcaseHeight() {
        return targetHeight;
    }

    @Override
    public float getBlockedRadius() {
        // Returns half the larger side; for an 80×40 target this is 40.
        return Math.max(targetWidth, targetHeight) / 2f;
    }

    /**
     * The hint keeps its own colours; the library's are not used.
     */
    @Override
    public void setShowcaseColour(int color) {
    }

    @Override
    public void setBackgroundColour(int backgroundColor) {
    }

    @Override
    public void erase(Bitmap bitmapBuffer) {
        // Refilling on each erase also wipes the previous cut-out and bubble.
        bitmapBuffer.eraseColor(BASE_COLOR);
    }

    @Override
    public void drawToCanvas(Canvas canvas, Bitmap bitmapBuffer) {
        // A null paint copies the buffer as it is, transparent hole included.
        canvas.drawBitmap(bitmapBuffer, 0, 0, null);
    }
}
