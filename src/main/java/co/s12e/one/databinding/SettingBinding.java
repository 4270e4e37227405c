/*
 * Binds the settings screen to a SettingPresenter. The constructor finds every view and routes the
 * seven tappable entries through one shared listener, which dispatches by reference to the
 * matching presenter method. Taps made while no presenter is set do nothing. setPresenter stores
 * the presenter and hands it to observe. applyVariables fills the version and device text and
 * shows or hides the new-version dot and the logs and debug entries.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.Setting.SettingPresenter;

/**
 * The binding of res/layout/fragment_setting.xml (written by hand; generated in a real build):
 * variable presenter (SettingPresenter); each entry calls it, the version, device info, the
 * new-version dot and the developer entries follow it.
 */
public class SettingBinding extends ObservingBinding {
    public final TextView notificationEntry;
    public final TextView locationEntry;
    /**
     * Typed as a plain View; only its click listener is used here.
     */
    public final View checkUpdateEntry;
    public final View redDot;
    public final TextView versionText;
    public final TextView aboutEntry;
    public final TextView logsEntry;
    public final TextView debugEntry;
    public final TextView deviceInfoText;
    public final TextView logoutEntry;

    private SettingPresenter presenter;

    public SettingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        notificationEntry = root.findViewById(R.id.notification_entry);
        locationEntry = root.findViewById(R.id.location_entry);
        checkUpdateEntry = root.findViewById(R.id.check_update_entry);
        redDot = root.findViewById(R.id.red_dot);
        versionText = root.findViewById(R.id.version_text);
        aboutEntry = root.findViewById(R.id.about_entry);
        logsEntry = root.findViewById(R.id.logs_entry);
        debugEntry = root.findViewById(R.id.debug_entry);
        deviceInfoText = root.findViewById(R.id.device_info_text);
        logoutEntry = root.findViewById(R.id.logout_entry);
        // The listener compares v against the fields by reference. A view that has no branch, such
        // as versionText, falls through without a call.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter == null) {
                    return;
                }
                if (v == notificationEntry) {
                    presenter.onNotificationClick(v);
                } else if (v == locationEntry) {
                    presenter.onLocationClick(v);
                } else if (v == checkUpdateEntry) {
                    presenter.onCheckUpdateClick(v);
                } else if (v == aboutEntry) {
                    presenter.onAboutClick(v);
                } else if (v == logsEntry) {
                    presenter.onLogsClick(v);
                } else if (v == debugEntry) {
                    presenter.onDebugClick(v);
                } else if (v == logoutEntry) {
                    presenter.onLogoutClick(v);
                }
            }
        };
        // This array must list exactly the entries that have a branch above. An entry with a
        // branch but no listener is never tapped, and one with a listener but no branch is
        // ignored. An id missing from the layout leaves its field null and makes this loop throw
        // NullPointerException.
        for (View entry : new View[]{notificationEntry, locationEntry, checkUpdateEntry, aboutEntry, logsEntry,
                debugEntry, logoutEntry}) {
            entry.setOnClickListener(click);
        }
    }

    public SettingPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(SettingPresenter presenter) {
        this.presenter = presenter;
        observe(presenter);
    }

    @Override
    protected void applyVariables() {
        // With no presenter, the views keep their layout defaults or earlier values.
        if (presenter == null) {
            return;
        }
        versionText.setText(presenter.getVersionName());
        deviceInfoText.setText(presenter.getDeviceInfo());
        // GONE is used rather than INVISIBLE, so a hidden dot or entry takes up no layout space.
        redDot.setVisibility(presenter.hasNewVersion() ? View.VISIBLE : View.GONE);
        logsEntry.setVisibility(presenter.isLogsEntryVisible() ? View.VISIBLE : View.GONE);
        debugEntry.setVisibility(presenter.isDebugEntryVisible() ? View.VISIBLE : View.GONE);
    }
}
