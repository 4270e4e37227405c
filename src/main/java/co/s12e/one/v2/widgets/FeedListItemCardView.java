/*
 * CardView that finds its content child after inflation and, on each measure, logs that child's
 * position and size and stores them in contentRect. Drawing is left to CardView.
 */
package co.s12e.one.v2.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

import co.s12e.one.R;
import co.s12e.one.logging.Logger;

public class FeedListItemCardView extends CardView {

    private Rect contentRect = new Rect();
    private Rect bounds = new Rect();

    private View contentView;

    public FeedListItemCardView(Context context) {
        super(context);
    }

    public FeedListItemCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedListItemCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain a child with id feed_list_item_content, because onMeasure reads
        // it without a null check.
        contentView = findViewById(R.id.feed_list_item_content);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The child's top, left, width and height come from the previous layout pass, not from
        // this measure.
        Logger.getInstance().debug("feed-list", "FeedListItemCardView:onMeasure %s %s %s %s %s", contentView.getTop(), contentView.getLeft(), contentView.getWidth(), contentView.getHeight(), this);
        // contentRect receives the child's left and top as its first two values and its width and
        // height as the last two.
        contentRect.set(contentView.getLeft(), contentView.getTop(),
                contentView.getWidth(), contentView.getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }
}
