package co.s12e.one.v2.features.Setting;

import android.databinding.BaseObservable;

import co.s12e.one.v2.view.activity.BaseActivity;

/**
 * The about page of the settings: the app's version (the terms text is set by the page).
 */
public class AboutPresenter extends BaseObservable {
    private final BaseActivity activity;
    private String versionName;

    public AboutPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    /** "<app name> <version>". */
    public String getVersionText() {
        return activity.getString(co.s12e.one.R.string.se_app_name) + " " + (versionName == null ? "" : versionName);
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
        notifyChange();
    }
}
