/*
 * A horizontal strip of equally weighted image or text items, of which at most one is selected.
 * Clicking an item passes its child index to setSelectedIndex, which recolours and flags the old
 * and new children and then notifies the listener. The insert methods record the selected view
 * before adding a child and restore it afterwards, because insertion shifts child indices. When
 * dividers are enabled, insertImage also adds thin divider views between adjacent images, and
 * these take child indices too.
 */
package com.calleren.android.ui_library.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calleren.android.ui_library.R;

public class FilterView extends LinearLayout {

    private OnSelectionChangeListener listener;
    /**
     * Child index of the selected item, or -1 for none; it counts divider children as well as
     * items.
     */
    private int selectedIndex;
    /**
     * -1 means no background is applied to new image items.
     */
    private int itemBackgroundResId;
    private int itemHeight;
    private int dividerColor;
    private boolean enableDivider;

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        itemBackgroundResId = -1;
        selectedIndex = -1;
        dividerColor = Color.TRANSPARENT;
        enableDivider = false;
        itemHeight = 48;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FilterView);
        // getDimension yields pixels; the 48 fallback is also used as raw pixels. No children
        // exist yet, so this only stores the height.
        setItemHeight((int) typedArray.getDimension(R.styleable.FilterView_itemHeight, 48));
        typedArray.recycle();
        setOrientation(HORIZONTAL);
    }

    public OnSelectionChangeListener getListener() {
        return listener;
    }

    public void setListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    public Integer getItemBackgroundResId() {
        return itemBackgroundResId;
    }

    public void setItemBackgroundResId(int resId) {
        this.itemBackgroundResId = resId;
        // Setting -1 leaves backgrounds already applied to existing children in place. Otherwise
        // every child, text items and dividers included, gets the background.
        if (-1 != itemBackgroundResId) {
            for (int index = 0, N = getChildCount(); index < N; index++) {
                View v = getChildAt(index);
                if (null != v) {
                    v.setBackgroundResource(itemBackgroundResId);
                }
            }
        }
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public boolean isEnableDivider() {
        return enableDivider;
    }

    public void setEnableDivider(boolean enableDivider) {
        this.enableDivider = enableDivider;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        // Applies to every existing child, including dividers, since each child's layout params
        // are rewritten.
        for (int i = 0, N = getChildCount(); i < N; i++) {
            View v = getChildAt(i);
            if (null != v) {
                ViewGroup.LayoutParams llp = v.getLayoutParams();
                llp.height = getItemHeight();
                v.setLayoutParams(llp);
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Re-selecting the current index does nothing, so the listener fires only on an actual
        // change.
        if (selectedIndex != index) {
            if (selectedIndex > -1) {
                View v = (View) getChildAt(selectedIndex);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(getResources().getColor(R.color.text_dark_hints));
                }
                v.setSelected(false);
            }
            selectedIndex = index;
            if (selectedIndex > -1) {
                View v = (View) getChildAt(selectedIndex);
                v.setSelected(true);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(getResources().getColor(R.color.secondary));
                }
            }
            // The listener receives -1 when the selection is cleared.
            if (null != getListener()) {
                getListener().onSelected(selectedIndex);
            }
        }
    }

    protected ImageView getSelectedChild() {
        // Casts the child to ImageView.
        return getSelectedIndex() > -1 ?
                (ImageView) getChildAt(getSelectedIndex()) :
                null;
    }

    protected void setSelectedChild(View view) {
        if (null != view) {
            // A view that is not a child gives indexOfChild -1, which clears the selection.
            setSelectedIndex(indexOfChild(view));
        } else {
            setSelectedIndex(-1);
        }
    }

    /**
     * getDrawable(int) is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public void addImageResource(int resId) {
        addImage(getContext().getResources().getDrawable(resId));
    }

    public void addImage(Drawable drawable) {
        insertImage(drawable, getChildCount());
    }

    public void addTextItem(String displayText) {
        TextView textView = new TextView(getContext());
        textView.setText(displayText);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(getResources().getColor(R.color.text_dark_hints));
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = indexOfChild(view);
                setSelectedIndex(pos);
            }
        });

        // Weight 1 with a width of MATCH_PARENT makes items share the strip's width equally.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getItemHeight());
        params.weight = 1;

        // Items are appended at the end, so the selected index does not shift. Restoring it
        // therefore leaves the selection unchanged.
        View selectedChild = getSelectedIndex() > -1 ? getChildAt(getSelectedIndex()) : null;
        addView(textView, getChildCount(), params);
        setSelectedChild(selectedChild);
    }

    public void insertImage(Drawable drawable, int index) {
        ImageView view = new ImageView(getContext());
        if (-1 != getItemBackgroundResId()) {
            view.setBackgroundResource(getItemBackgroundResId());
        }
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setImageDrawable(drawable);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = indexOfChild(view);
                setSelectedIndex(pos);
            }
        });

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getItemHeight());
        params.weight = 1;

        // For example, if index 2 is selected and an image is inserted at 0, the old view moves to
        // 3, and setSelectedChild moves the selection and notifies the listener with 3.
        View selectedChild = getSelectedIndex() > -1 ? getChildAt(getSelectedIndex()) : null;
        addView(view, index, params);

        // Place dividers between the new image and neighbouring images
        if (isEnableDivider()) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // Tracks where the new image ends up, since a divider inserted before it pushes it one
            // place right.
            int i = index;
            if (index > 0 && getChildAt(index - 1) instanceof ImageView) {
                RelativeLayout divider = new RelativeLayout(getContext());
                divider.setBackgroundColor(dividerColor);
                // The divider is 1.5dp wide and 16dp tall; at density 2 that is 3 by 32 pixels.
                divider.setLayoutParams(new android.view.ViewGroup.LayoutParams((int) (metrics.density * 1.5), (int) (metrics.density * 16)));
                addView(divider, index);
                i = index + 1;
            }

            // For example, with images [A,B], inserting C at 1 gives [A,C,B], then [A,d,C,B] with
            // i=2, then [A,d,C,d,B]. The check against getChildCount counts the first divider if
            // one was added.
            if (index < getChildCount() - 1 && getChildAt(i + 1) instanceof ImageView) {
                RelativeLayout divider = new RelativeLayout(getContext());
                divider.setBackgroundColor(dividerColor);
                divider.setLayoutParams(new android.view.ViewGroup.LayoutParams((int) (metrics.density * 1.5), (int) (metrics.density * 16)));
                addView(divider, i + 1);
            }
        }

        setSelectedChild(selectedChild);
    }

    /**
     * Receives a child index, counting dividers, or -1 when nothing is selected.
     */
    public interface OnSelectionChangeListener {
        void onSelected(int selectedIndex);
    }
}
