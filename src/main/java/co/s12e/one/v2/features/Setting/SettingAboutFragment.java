/*
 * Builds the About settings page. onCreate creates and injects an AboutPresenter with a fixed
 * version name, and onCreateView binds it to the layout and renders the terms text from HTML with
 * links.
 */
package co.s12e.one.v2.features.Setting;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.databinding.AboutBinding;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.view.activity.BaseFragment;

public class SettingAboutFragment extends BaseFragment {
    private AboutPresenter presenter;
    private AboutBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built before the view exists, so the version name is already set when
        // the binding receives it.
        presenter = new AboutPresenter((BaseActivity) getActivity());
        getComponent().inject(presenter);
        setTitle();
        presenter.setVersionName("1.22.0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_setting_about, container, false);
        binding.setPresenter(presenter);
        binding.termsText.setText(Html.fromHtml(getString(R.string.p08_terms_and_privacy)));
        // LinkMovementMethod makes the links parsed by Html.fromHtml respond to taps; without it
        // they only look like links.
        binding.termsText.setMovementMethod(LinkMovementMethod.getInstance());
        return binding.getRoot();
    }

    private void setTitle() {
        setTitle3(R.string.p08_title);
    }
}
