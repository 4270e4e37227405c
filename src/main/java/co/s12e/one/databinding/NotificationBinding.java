/*
 * Keeps three settings of a NotificationPresenter and three switches in step both ways. A single
 * checked-change listener routes each user toggle to the matching presenter method. Each rebind
 * from ObservingBinding copies the three enabled flags onto the switches and turns sound and
 * vibration on or off to follow the notification flag.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import co.s12e.one.R;
import co.s12e.one.v2.features.Setting.NotificationPresenter;

/**
 * The binding of res/layout/fragment_setting_notification.xml (written by hand; generated in a
 * real build): variable presenter (NotificationPresenter); the three switches are bound both ways,
 * sound and vibration only while notifications are on.
 */
public class NotificationBinding extends ObservingBinding {
    public final SwitchCompat notificationSwitch;
    public final SwitchCompat soundSwitch;
    public final SwitchCompat vibrationSwitch;

    private NotificationPresenter presenter;

    public NotificationBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        notificationSwitch = root.findViewById(R.id.notification_switch);
        soundSwitch = root.findViewById(R.id.sound_switch);
        vibrationSwitch = root.findViewById(R.id.vibration_switch);
        // Dispatch compares the button with the two named switches by identity. Any other button,
        // which can only be vibrationSwitch since no other view gets this listener, goes to
        // onVibrationChanged.
        CompoundButton.OnCheckedChangeListener changed = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Without a presenter, toggles change only the switch and are not reported.
                if (presenter == null) {
                    return;
                }
                if (button == notificationSwitch) {
                    presenter.onNotificationChanged(checked);
                } else if (button == soundSwitch) {
                    presenter.onSoundChanged(checked);
                } else {
                    presenter.onVibrationChanged(checked);
                }
            }
        };
        notificationSwitch.setOnCheckedChangeListener(changed);
        soundSwitch.setOnCheckedChangeListener(changed);
        vibrationSwitch.setOnCheckedChangeListener(changed);
    }

    public NotificationPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(NotificationPresenter presenter) {
        this.presenter = presenter;
        observe(presenter);
    }

    @Override
    protected void applyVariables() {
        if (presenter == null) {
            return;
        }
        set(notificationSwitch, presenter.isNotificationEnabled());
        set(soundSwitch, presenter.isSoundEnabled());
        set(vibrationSwitch, presenter.isVibrationEnabled());
        // Only the enabled state follows notifications. Sound and vibration still show the checked
        // value the presenter reports while they are disabled.
        soundSwitch.setEnabled(presenter.isNotificationEnabled());
        vibrationSwitch.setEnabled(presenter.isNotificationEnabled());
    }

    /**
     * Changes the switch only when it differs. When it does, the shared listener fires and reports
     * that same value back to the presenter.
     */
    private static void set(SwitchCompat view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
