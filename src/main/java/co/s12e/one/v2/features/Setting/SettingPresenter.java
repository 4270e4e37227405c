/*
 * Backs the settings root page through data binding. The setters hold values the page supplies and
 * call notifyChange, so every bound view re-reads. Four entries go through navigate(), which logs
 * an analytics event and then posts a SettingNavigationEvent on the default bus. The update check
 * goes to the listener, while the configuration and the sign-out confirmation open dialogs on the
 * activity. Analytics uses the injected instance when set, otherwise the shared one.
 */
package co.s12e.one.v2.features.Setting;

import android.databinding.BaseObservable;
import android.text.TextUtils;
import android.view.View;

import co.s12e.one.R;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.view.activity.BaseActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

/**
 * The root page of the settings: its entries open the sub-pages (SettingNavigationEvent), check
 * for a new version (through the listener), show the configuration and sign out. It also holds
 * what the page shows: version, device, new-version dot, whether the developer entries show.
 */
public class SettingPresenter extends BaseObservable {
    /**
     * Lets the page's owner handle the update check; the presenter only forwards the tap.
     */
    public interface SettingPresenterListener {
        void onCheckUpdateClick();
    }

    /** Filled by ActivityComponent.inject. */
    Analytics analytics;

    private final SettingPresenterListener listener;
    private final BaseActivity activity;
    private String deviceInfo;
    private String versionName;
    private String config;
    private boolean logsEntryVisible;
    private boolean debugEntryVisible;
    private boolean hasNewVersion;

    /**
     * listener must not be null: onCheckUpdateClick calls it without a check, and the dialogs need
     * a live activity.
     */
    public SettingPresenter(SettingPresenterListener listener, BaseActivity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Every setter uses notifyChange rather than a per-field notify, so any setter makes all bound
     * getters on the page re-read.
     */
    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
        notifyChange();
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
        notifyChange();
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
        notifyChange();
    }

    public boolean isLogsEntryVisible() {
        return logsEntryVisible;
    }

    public void setLogsEntryVisible(boolean logsEntryVisible) {
        this.logsEntryVisible = logsEntryVisible;
        notifyChange();
    }

    public boolean isDebugEntryVisible() {
        return debugEntryVisible;
    }

    public void setDebugEntryVisible(boolean debugEntryVisible) {
        this.debugEntryVisible = debugEntryVisible;
        notifyChange();
    }

    public boolean hasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
        notifyChange();
    }

    public void onNotificationClick(View view) {
        navigate(SettingNavigationEvent.ON_NOTIFICATION);
    }

    public void onLocationClick(View view) {
        navigate(SettingNavigationEvent.ON_LOCATION);
    }

    public void onAboutClick(View view) {
        navigate(SettingNavigationEvent.ON_ABOUT);
    }

    public void onLogsClick(View view) {
        navigate(SettingNavigationEvent.ON_LOGS);
    }

    public void onCheckUpdateClick(View view) {
        listener.onCheckUpdateClick();
    }

    /** Shows the app's configuration. */
    public void onDebugClick(View view) {
        // A null or empty config shows the t_no_config string rather than an empty dialog.
        new MaterialDialog.Builder(activity)
                .content(TextUtils.isEmpty(config) ? activity.getString(R.string.t_no_config) : config)
                .positiveText(R.string.t_ok)
                .show();
    }

    /** Asks, then signs out (LogoutEvent takes the user to the authorization screen). */
    public void onLogoutClick(View view) {
        // Only the positive button acts: it logs "settings.logout" and then calls
        // LocationProvider's logout. Cancel closes the dialog with no effect.
        new MaterialDialog.Builder(activity)
                .content(R.string.t_logout_confirm)
                .positiveText(R.string.t_ok)
                .negativeText(R.string.t_cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        track("settings.logout");
                        LocationProvider.getInstance().logout();
                    }
                })
                .show();
    }

    private void navigate(String action) {
        // The event name is the action lower-cased after "settings.", so ON_ABOUT is logged as
        // "settings.on_about". The tracking runs before the navigation event is posted.
        track("settings." + action.toLowerCase());
        EventBus.getDefault().post(new SettingNavigationEvent(action));
    }

    /**
     * Passes a null property map, so these events carry only their name.
     */
    private void track(String event) {
        (analytics != null ? analytics : Analytics.getInstance()).track(event, null, true);
    }
}
