package co.s12e.one.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.events.BadgeResetEvent;
import co.s12e.one.provider.VersionProvider;
import co.s12e.one.request.CheckUpdateEvent;
import co.s12e.one.v2.features.Setting.UpdateTipActivity;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Acts on the upgrade events (BadgeResetEvent): 4 shows the upgrade notification when the backend
 * reported a newer version (VersionProvider); 2 (upgrade now) shows the upgrade dialog from the
 * notification, and from the dialog asks the backend again before the download.
 */
public class UpgradeNotifier {
    private static final UpgradeNotifier INSTANCE = new UpgradeNotifier();

    /** From then on the upgrade events are acted on. */
    public static void start() {
        if (!EventBus.getDefault().isRegistered(INSTANCE)) {
            EventBus.getDefault().register(INSTANCE);
        }
    }

    public void onEvent(BadgeResetEvent event) {
        VersionProvider version = VersionProvider.getInstance();
        Context context = App.getContext();
        if (event.type == 4 && !version.isLastVersion()) {
            boolean force = version.isForce();
            ContactManager.showUpgrade(context.getString(force ? R.string.t_upgrade_version_title_force : R.string.t_upgrade_version_title_recomm),
                    context.getString(force ? R.string.t_upgrade_version_msg_force : R.string.t_upgrade_version_msg_recomm, version.getVersionString()));
        } else if (event.type == 2 && event.fromNotification) {
            UpdateTipActivity.start(context);
        } else if (event.type == 2) {
            // Update on a release to check twice: a version the backend still gives as newer is downloaded
            new CheckUpdateEvent() {
                @Override
                protected void onSuccess(JSONObject response) throws Exception {
                    super.onSuccess(response);
                    if (!version.isLastVersion()) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getUpgradeVersionUrl()))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
            }.execute();
        }
    }
}
