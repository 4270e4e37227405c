/*
 * Builds the notification settings page. onCreate creates a NotificationPresenter, sets the title
 * and copies the stored notification, sound and vibration settings from AppSettings into it;
 * onCreateView then binds the presenter to the layout.
 */
package co.s12e.one.v2.features.Setting;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.databinding.NotificationBinding;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.view.activity.BaseFragment;

public class SettingNotificationFragment extends BaseFragment {

    private NotificationPresenter presenter;
    private NotificationBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
        presenter = new NotificationPresenter((BaseActivity) getActivity());

        setTitle();

        // The three values are read once for each creation of the fragment, before onCreateView
        // binds the presenter, so the page starts from the stored state.
        presenter.setNotificationEnabled(AppSettings.getInstance().isNotificationEnabled());
        presenter.setSoundEnabled(AppSettings.getInstance().isSoundEnabled());
        presenter.setVibrationEnabled(AppSettings.getInstance().isVibrationEnabled());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_setting_notification, container, false);
        binding.setPresenter(presenter);
        return binding.getRoot();
    }

    private void setTitle() {
        setTitle3(R.string.p07_title);
    }
}
