/*
 * TextView that centres its text and a single left or right compound drawable together as one
 * block, by shifting the canvas before the normal drawing.
 */
package co.s12e.one.v2.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawableCenterTextView extends TextView
{
	public DrawableCenterTextView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public DrawableCenterTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DrawableCenterTextView(Context context)
	{
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Indexes 0 and 2 are the left and right drawables; top and bottom are ignored.
		Drawable[] drawables = getCompoundDrawables();
		Drawable drawableLeft = drawables[0];
		Drawable drawableRight = drawables[2];

		if (drawableLeft != null && drawableRight != null)
		{
			// A view with both a left and a right drawable fails when it is drawn.
			throw new IllegalArgumentException("Only support single drawable icon");

		}

		if (drawableLeft != null || drawableRight != null)
		{
			int xDrawableOffset = 0;

			if (drawableLeft != null)
			{
				xDrawableOffset = 1;
			}
			else
			{
				drawableLeft = null;
			}

			if (drawableRight != null)
			{
				xDrawableOffset = -1;
			}
			else
			{
				// With only a left drawable, drawableRight points to it, so the width below can be
				// read from one variable.
				drawableRight = drawableLeft;
			}

			float textWidth = getPaint().measureText(getText().toString());

			float bodyWidth = textWidth + drawableRight.getIntrinsicWidth();

			// Example: width 300, text 100, icon 40 gives (300 - 140) / 2 = 80, so the canvas
			// moves 80 px right for a left icon and 80 px left for a right icon.
			canvas.translate(xDrawableOffset * ((getWidth() - bodyWidth) / 2), 0);
		}
		super.onDraw(canvas);
	}

}
