/*
 * Gives the create-content screen typed access to its toolbar, and wraps the view with id
 * picker_host in its own HostActivityBinding, so that view's album spinner, close button and
 * picker toolbar are reached through pickerHost.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.Toolbar;
import android.view.View;

import co.s12e.one.R;

/**
 * The binding of res/layout/activity_create_content.xml (written by hand; generated in a real build).
 */
public class ActivityCreateContentBinding extends ViewsOnlyBinding {
    public final Toolbar toolbar;
    public final HostActivityBinding pickerHost;

    public ActivityCreateContentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        toolbar = root.findViewById(R.id.toolbar);
        // The nested binding shares this binding's bindingComponent.
        pickerHost = new HostActivityBinding(bindingComponent, root.findViewById(R.id.picker_host));
    }
}
