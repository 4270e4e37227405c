/*
 * Holds the sign-up screen's floating background, page pager and progress bar, each found by id
 * once in the constructor. The binding has no variables, so callers drive the views through these
 * public final fields.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import co.s12e.one.R;
import co.s12e.one.v2.widgets.floatBackground.FloatBackground;

/**
 * The binding of res/layout/sign_up_activity.xml (written by hand; generated in a real build).
 */
public class SignUpActivityBinding extends ViewsOnlyBinding {
    public final FloatBackground background;
    public final ViewPager viewPager;
    public final ProgressBar progressBar;

    public SignUpActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        background = root.findViewById(R.id.background);
        viewPager = root.findViewById(R.id.view_pager);
        progressBar = root.findViewById(R.id.progress_bar);
    }
}
