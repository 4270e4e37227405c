/*
 * Builds the main settings page around SettingPresenter, filling it with device info, version
 * name, app config and whether the logs and debug entries are visible. Tapping check-for-update
 * enqueues a CheckUpdateEvent on the TaskExecutor and tracks whether the new-version dot was
 * showing. The result comes back as an UpdateStatusEvent, which drives the progress dialog, a
 * failure toast or a refresh of the version state. Bus events are received only between onStart
 * and onStop.
 */
package co.s12e.one.v2.features.Setting;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import co.s12e.one.R;
import co.s12e.one.databinding.SettingBinding;
import co.s12e.one.event.UpdateStatusEvent;
import co.s12e.one.request.CheckUpdateEvent;
import co.s12e.one.core.config.AppConfigHolder;
import co.s12e.one.core.feature.FeatureFlags;
import co.s12e.one.provider.VersionProvider;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.DeviceUtils;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.view.activity.BaseFragment;

import java.util.HashMap;

public class SettingFragment extends BaseFragment implements SettingPresenter.SettingPresenterListener {

    private SettingPresenter presenter;
    private SettingBinding binding;
    /**
     * Queue that onCheckUpdateClick uses to start the update check.
     */
    co.s12e.one.core.async.TaskExecutor bus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);

        presenter = new SettingPresenter(this, (BaseActivity) getActivity());
        getComponent().inject(presenter);

        // Runs in onCreate, after the presenter exists, so the new-version flag is set before the
        // view binds to it.
        updateVersionState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_setting, container, false);
        binding.setPresenter(presenter);
        presenter.setDeviceInfo(DeviceUtils.getDeviceInfo());
        presenter.setVersionName("1.22.0");
        presenter.setConfig(AppConfigHolder.getInstance().getConfig());
        // The logs and debug entries are shown only while the feature flag is off.
        presenter.setLogsEntryVisible(!FeatureFlags.isEnabled());
        presenter.setDebugEntryVisible(!FeatureFlags.isEnabled());

        setTitle();

        return binding.getRoot();
    }

    private void setTitle() {
        setTitle3(R.string.p06_title);
    }

    // Shows the new-version indicator from the known version state without starting a check
    protected void updateVersionState() {
        presenter.setHasNewVersion(!VersionProvider.getInstance().isLastVersion());
    }

    private void checkVersionResult() {
        updateVersionState();
        // The toast confirms only an up-to-date result; when a newer version exists,
        // updateVersionState alone shows it.
        if (VersionProvider.getInstance().isLastVersion()) {
            showLongToast(R.string.t_is_latest_version);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        prefs.track("settings", null, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onCheckUpdateClick() {
        bus.enqueue(new CheckUpdateEvent());
        HashMap<String, String> tracks = new HashMap<>();
        // The dot's visibility at the moment of the tap is recorded, before any check result
        // arrives.
        tracks.put("is_red_dot", Analytics.toFlag(binding.redDot.getVisibility() == View.VISIBLE));
        prefs.track("settings.check_update", tracks, true);
    }

    public void onEvent(final UpdateStatusEvent event) {
        // runOnUiThread lets the event arrive on any thread while the dialog and toast calls run
        // on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 0 ends the check and reports the version state, -1 ends it with a load-failed
                // toast, and -2 shows the updating dialog. Any other value does nothing.
                if (event.getName() == 0) {
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                    checkVersionResult();
                } else if (event.getName() == -1) {
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                    Toast.makeText(getActivity(), R.string.p09_error_load_failed,
                            Toast.LENGTH_SHORT).show();
                } else if (event.getName() == -2) {
                    ((BaseActivity) getActivity()).showProgressDialog(R.string.t_updating);
                }
            }
        });
    }
}
