package co.s12e.one.common;

import android.widget.Toast;

import co.s12e.one.v2.view.activity.BaseActivity;

/**
 * Base of the older activities: the v2 BaseActivity (toasts, progress, chat sending), with the
 * older names of its progress and toast members.
 */
public class DeprecatedActivity extends BaseActivity {
    public void showProgress(int resId) {
        showProgressDialog(resId);
    }

    public void hideProgress() {
        dismissProgressDialog();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showError(String message) {
        showToast(message);
    }
}
