/*
 * Gives typed access to the picker host's album Spinner, close button text and picker toolbar
 * layout, found once by id. ActivityCreateContentBinding builds one of these over its picker_host
 * view; it holds no variables or listeners.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.s12e.one.R;

/**
 * The binding of res/layout/host_activity.xml (written by hand; generated in a real build).
 */
public class HostActivityBinding extends ViewsOnlyBinding {
    public final Spinner albumSpinner;
    public final TextView closeButton;
    public final LinearLayout pickerToolbar;

    public HostActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        albumSpinner = root.findViewById(R.id.album_spinner);
        closeButton = root.findViewById(R.id.close_button);
        pickerToolbar = root.findViewById(R.id.picker_toolbar);
    }
}
