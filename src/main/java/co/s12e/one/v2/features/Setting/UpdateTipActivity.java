/*
 * Shows a non-cancelable upgrade dialog as soon as the activity is created. It reads the target
 * version, change notes, force flag and user-action flag from the VersionProvider singleton. The
 * force flag picks the title, message and negative button strings, and it decides whether
 * declining closes just this activity or the whole task. Each showing and each button press is
 * reported to Analytics. Accepting either queues a BadgeResetEvent or opens the upgrade URL in
 * another app, depending on the provider's double-check flag.
 */
package co.s12e.one.v2.features.Setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.events.BadgeResetEvent;
import co.s12e.one.logging.Logger;
import co.s12e.one.provider.VersionProvider;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.view.activity.BaseActivity;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.HashMap;

public class UpdateTipActivity extends BaseActivity {

    /**
     * A null context is ignored. FLAG_ACTIVITY_NEW_TASK lets callers start this from a context
     * that is not an activity.
     */
    public static void start(Context context){
        if(context != null){
            Intent intent = new Intent(context, UpdateTipActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle saveInstance) {

        super.onCreate(saveInstance);
        // No layout is set, so the dialog is the only thing this activity shows.
        showUpgradeDialog();
    }

    private void showUpgradeDialog(){
        final String version = VersionProvider.getInstance().getVersionString();
        // These provider values are read once into finals that the anonymous callbacks capture, so
        // the button events report the same values the dialog was built with.
        final boolean isUserAction = VersionProvider.getInstance().isUserAction();
        final boolean isForce = VersionProvider.getInstance().isForce();
        Logger.getInstance().info("UpdateTipActivity", "showUpgradeDialog isForce:%s", isForce);
        String title = this.getApplication().getString(isForce ? R.string.t_upgrade_version_title_force : R.string.t_upgrade_version_title_recomm);
        // The version string is passed as the format argument of the chosen message resource.
        String msg = this.getApplication().getString(isForce ? R.string.t_upgrade_version_msg_force
                : R.string.t_upgrade_version_msg_recomm, version);
        // The positive label uses the force string in both modes.
        String ok = this.getApplication().getString(R.string.t_upgrade_version_okbtn_force);
        String no = this.getApplication().getString(isForce ? R.string.t_upgrade_version_nobtn_force
                : R.string.t_upgrade_version_nobtn_recomm);
        String change = VersionProvider.getInstance().getNewVersionChangeForDialogDisplay();

        // Change notes, when present, go on a new line after the message. Null or empty notes
        // leave the message as it is.
        if(!TextUtils.isEmpty(change)){
            msg = msg + "\n" + change;
        }

        new MaterialDialog.Builder(this)
                .cancelable(false)
                .autoDismiss(false)
                .title(title)
                .content(msg)
                .positiveText(ok)
                .negativeText(no)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        reportUpgradeEvent(isForce ? "force_upgrade_dialog.ok" : "recommend_upgrade_dialog.ok", version, isUserAction);
                        downloadLatestVersion();
                        // finishAffinity closes this activity and the activities below it in the
                        // task, so the app is left once the user is sent to the download.
                        finishAffinity();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        reportUpgradeEvent(isForce ? "force_upgrade_dialog.quit" : "recommend_upgrade_dialog.cancel", version, isUserAction);
                        // Declining a forced upgrade also closes the task. Declining a recommended
                        // one finishes only this activity.
                        if (isForce) {
                            finishAffinity();
                        } else {
                            finish();
                        }
                    }
                }).show();
        // The impression event is sent right after show(), so it comes before any button event.
        reportUpgradeEvent(isForce ? "force_upgrade_dialog" : "recommend_upgrade_dialog", version, isUserAction);
    }

    private void reportUpgradeEvent(String name, String upgradeVersion, boolean userAction) {
        HashMap<String, String> trackingValues = new HashMap<>();
        // is_auto is the inverse of isUserAction, converted through Analytics.toFlag.
        trackingValues.put("is_auto", Analytics.toFlag(!userAction));
        trackingValues.put("current_version", "1.22.0");
        trackingValues.put("upgrade_version", upgradeVersion);
        Analytics.getInstance().track(name, trackingValues, true);
    }

    protected void downloadLatestVersion() {
        // When the double-check flag is set, no URL is opened here; a BadgeResetEvent is queued on
        // the app request queue instead.
        if(VersionProvider.getInstance().getVersionUpgradeDoubleCheckFlag()){
            Logger.getInstance().info("UpdateTipActivity", "downloadLatestVersion DoubleCheckFlag URL.");
            App.getInstance().getRequestQueue().enqueue(new BadgeResetEvent(2, false));
        } else {
            Logger.getInstance().info("UpdateTipActivity", "downloadLatestVersion directly URL.");

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(VersionProvider.getInstance().getUpgradeVersionUrl()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The activity is started from the application context, which is why
            // FLAG_ACTIVITY_NEW_TASK is added.
            getApplication().startActivity(intent);
        }
    }
}
