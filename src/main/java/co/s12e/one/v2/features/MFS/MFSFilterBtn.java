/*
 * Compound filter button that shows an icon and a label in one of two looks: selected, with text
 * supplied by the caller, or default, with the text from XML. onTap picks the listener callback by
 * comparing the label with that default text, so the last setFilterText call decides which
 * callback a tap triggers. The class sets no click listener of its own, so callers must invoke
 * onTap.
 */
package co.s12e.one.v2.features.MFS;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.AppResources;

public class MFSFilterBtn extends FrameLayout {

    public MFSFilterBtn(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        TypedArray styleAttrs = context.obtainStyledAttributes(attrs, AppResources.Styleable.MFSFilterBtn);
        // Read by index: 0 is the unselected icon, 1 the selected icon and 2 the default text; a
        // missing attribute leaves -1.
        unselectedIconRes = styleAttrs.getResourceId(0, -1);
        selectedIconRes = styleAttrs.getResourceId(1, -1);
        defaultTextRes = styleAttrs.getResourceId(2, -1);
        styleAttrs.recycle();

        selectedBackground = R.drawable.bg_mfs_filter_selected;
        unselectedBackground = R.drawable.bg_mfs_filter_unselected;

        initView();
    }

    public MFSFilterBtn(Context context) {
        this(context, null);
    }

    private void initView()
    {
        // With this as root, the layout is attached and the call returns this view, so container
        // is the button itself and receives the backgrounds.
        container = LayoutInflater.from(context).inflate(R.layout.mfs_filter_btn_view, this);

        icon = (ImageView)container.findViewById(R.id.filter_icon);
        label = (TextView)container.findViewById(R.id.filter_text);

        // Starts in the default look.
        setFilterText(null);
    }

    public void onTap()
    {
        String defaultText = getResources().getString(defaultTextRes);

        // A custom text equal to the default string also counts as a default tap. With no listener
        // set, a tap does nothing.
        if(label.getText().equals(defaultText))
        {
            if(listener != null)
            {
                listener.onDefaultTap();
            }
        }
        else
        {
            if(listener != null)
            {
                listener.onActiveTap();
            }
        }
    }

    public void setFilterText(String text)
    {
        // Null or empty text resets the default look, and with no default text attribute the label
        // is cleared.
        if(!TextUtils.isEmpty(text))
        {
            icon.setImageResource(selectedIconRes);
            label.setText(text);
            label.setTextColor(getResources().getColor(R.color.white));
            container.setBackgroundResource(selectedBackground);
        }
        else
        {
            icon.setImageResource(unselectedIconRes);
            if(defaultTextRes != -1)
            {
                label.setText(defaultTextRes);
            }
            else
            {
                label.setText(null);
            }
            container.setBackgroundResource(unselectedBackground);
            label.setTextColor(getResources().getColor(R.color.secondary));
        }
    }

    private ImageView icon;
    private TextView label;
    private View container;

    private int unselectedIconRes;
    private int selectedIconRes;

    private int defaultTextRes;
    private int selectedBackground;
    private int unselectedBackground;

    private Context context;

    FilterBtnListener listener;

    public FilterBtnListener getFilterBtnListener() {
        return listener;
    }

    public void setFilterBtnListener(FilterBtnListener listener) {
        this.listener = listener;
    }

    public interface FilterBtnListener
    {
        void onDefaultTap();
        void onActiveTap();
    }
}
