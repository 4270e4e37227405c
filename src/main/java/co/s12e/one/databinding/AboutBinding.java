package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.Setting.AboutPresenter;

/**
 * The binding of res/layout/fragment_setting_about.xml (written by hand; generated in a real
 * build): variable presenter (AboutPresenter); the version line, and the terms text the page fills.
 */
public class AboutBinding extends ObservingBinding {
    public final TextView versionText;
    public final TextView termsText;

    private AboutPresenter presenter;

    public AboutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        versionText = root.findViewById(R.id.version_text);
        termsText = root.findViewById(R.id.terms_text);
    }

    public AboutPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(AboutPresenter presenter) {
        this.presenter = presenter;
        observe(presenter);
    }

    @Override
    protected void applyVariables() {
        versionText.setText(presenter == null ? null : presenter.getVersionText());
    }
}
