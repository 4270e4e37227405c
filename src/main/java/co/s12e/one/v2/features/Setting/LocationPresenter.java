package co.s12e.one.v2.features.Setting;

import android.databinding.BaseObservable;

import co.s12e.one.AppSettings;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.view.activity.BaseActivity;

/**
 * The location page of the settings: one switch, kept in AppSettings.
 */
public class LocationPresenter extends BaseObservable {
    /** Filled by ActivityComponent.inject. */
    Analytics analytics;

    private final BaseActivity activity;
    private boolean locationEnabled;

    public LocationPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    /** Shows the state; the page sets it from AppSettings. */
    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
        notifyChange();
    }

    /** The user turned the switch. */
    public void onLocationChanged(boolean enabled) {
        if (enabled == locationEnabled) {
            return;
        }
        AppSettings.getInstance().setLocationEnabled(enabled);
        setLocationEnabled(enabled);
        (analytics != null ? analytics : Analytics.getInstance()).track("settings.location",
                java.util.Collections.singletonMap("enabled", Analytics.toFlag(enabled)), true);
    }
}
