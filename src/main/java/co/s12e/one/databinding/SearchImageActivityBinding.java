/*
 * Holds the image-search screen's toolbar, tab strip, pager and header layout, each found by id
 * once in the constructor. The binding has no variables, so callers work with these public final
 * fields directly.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import co.s12e.one.R;

/**
 * The binding of res/layout/search_image_activity.xml (written by hand; generated in a real build).
 */
public class SearchImageActivityBinding extends ViewsOnlyBinding {
    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    public final LinearLayout header;

    public SearchImageActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        toolbar = root.findViewById(R.id.toolbar);
        tabLayout = root.findViewById(R.id.tab_layout);
        viewPager = root.findViewById(R.id.view_pager);
        // findViewById returns null when an id is absent from the inflated layout, and that null
        // stays in the final field.
        header = root.findViewById(R.id.header);
    }
}
