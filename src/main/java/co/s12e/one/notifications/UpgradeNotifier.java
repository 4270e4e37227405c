package co.s12e.one.notifications;

import android.content.Context;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.events.BadgeResetEvent;
import co.s12e.one.provider.VersionProvider;
import co.s12e.one.v2.features.Setting.UpdateTipActivity;

import de.greenrobot.event.EventBus;

/**
 * Acts on the upgrade events (BadgeResetEvent): 4 shows the upgrade notification when the backend
 * reported a newer version (VersionProvider); 2 (upgrade now) shows the upgrade dialog.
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
        }
    }
}
