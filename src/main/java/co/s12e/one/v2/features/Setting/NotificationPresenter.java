/*
 * Mirrors three notification switches for data binding and writes each change the user makes
 * through to AppSettings. The set methods only change the shown state and notify the binding,
 * while the on...Changed handlers are the user's path: they ignore a value equal to the shown one,
 * persist the new value, update the shown state, then log an analytics event carrying the value as
 * a flag.
 */
package co.s12e.one.v2.features.Setting;

import android.databinding.BaseObservable;

import co.s12e.one.AppSettings;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.view.activity.BaseActivity;

import java.util.Collections;

/**
 * The notification page of the settings: notifications on or off, and whether they sound and
 * vibrate (only while they are on); kept in AppSettings.
 */
public class NotificationPresenter extends BaseObservable {
    private final BaseActivity activity;
    private boolean notificationEnabled;
    private boolean soundEnabled;
    private boolean vibrationEnabled;

    public NotificationPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
        notifyChange();
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        notifyChange();
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
        notifyChange();
    }

    /**
     * A call with the value already shown does nothing, so repeating a state neither writes
     * AppSettings nor logs a second event; the sound and vibration handlers follow the same order.
     */
    public void onNotificationChanged(boolean enabled) {
        if (enabled != notificationEnabled) {
            AppSettings.getInstance().setNotificationEnabled(enabled);
            setNotificationEnabled(enabled);
            track("settings.notification", enabled);
        }
    }

    public void onSoundChanged(boolean enabled) {
        if (enabled != soundEnabled) {
            AppSettings.getInstance().setSoundEnabled(enabled);
            setSoundEnabled(enabled);
            track("settings.notification.sound", enabled);
        }
    }

    public void onVibrationChanged(boolean enabled) {
        if (enabled != vibrationEnabled) {
            AppSettings.getInstance().setVibrationEnabled(enabled);
            setVibrationEnabled(enabled);
            track("settings.notification.vibration", enabled);
        }
    }

    /**
     * Always uses the shared Analytics instance, since this presenter has no injected analytics
     * field. Each event carries a single "enabled" entry.
     */
    private void track(String event, boolean enabled) {
        Analytics.getInstance().track(event, Collections.singletonMap("enabled", Analytics.toFlag(enabled)), true);
    }
}
