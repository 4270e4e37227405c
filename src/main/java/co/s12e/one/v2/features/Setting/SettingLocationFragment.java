/*
 * Builds the location settings page. onCreate creates and injects a LocationPresenter, sets the
 * title and seeds the presenter with the stored location setting from AppSettings; onCreateView
 * then binds the presenter to the layout.
 */
package co.s12e.one.v2.features.Setting;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.databinding.LocationBinding;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.view.activity.BaseFragment;

public class SettingLocationFragment extends BaseFragment {
    private LocationPresenter presenter;
    private LocationBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
        presenter = new LocationPresenter((BaseActivity) getActivity());
        getComponent().inject(presenter);

        setTitle();

        // The stored value is read once for each creation of the fragment, before the view binds
        // to the presenter.
        presenter.setLocationEnabled(AppSettings.getInstance().isLocationEnabled());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_setting_location, container, false);
        binding.setPresenter(presenter);
        return binding.getRoot();
    }

    private void setTitle() {
        setTitle3(R.string.p06_location_title);
    }
}
