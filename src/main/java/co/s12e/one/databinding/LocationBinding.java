/*
 * Keeps one location switch and a LocationPresenter in step both ways. User toggles go to
 * onLocationChanged, and each rebind from ObservingBinding copies isLocationEnabled back onto the
 * switch.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import co.s12e.one.R;
import co.s12e.one.v2.features.Setting.LocationPresenter;

/**
 * The binding of res/layout/fragment_setting_location.xml (written by hand; generated in a real
 * build): variable presenter (LocationPresenter); the switch is bound both ways.
 */
public class LocationBinding extends ObservingBinding {
    public final SwitchCompat locationSwitch;

    private LocationPresenter presenter;

    public LocationBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        locationSwitch = root.findViewById(R.id.location_switch);
        // The listener reads the presenter field when it fires, so registering it once here serves
        // any presenter set later. With no presenter set, toggles are not reported.
        locationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (presenter != null) {
                    presenter.onLocationChanged(checked);
                }
            }
        });
    }

    public LocationPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(LocationPresenter presenter) {
        this.presenter = presenter;
        // observe drops the callback from the previous presenter, subscribes to this one if it is
        // non-null, and applies it at once.
        observe(presenter);
    }

    @Override
    protected void applyVariables() {
        // When the switch differs, setChecked fires the listener above, so the presenter gets
        // onLocationChanged with the value it already reports.
        if (presenter != null && locationSwitch.isChecked() != presenter.isLocationEnabled()) {
            locationSwitch.setChecked(presenter.isLocationEnabled());
        }
    }
}
