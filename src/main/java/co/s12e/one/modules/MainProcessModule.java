package co.s12e.one.modules;

import android.app.Application;

import co.s12e.one.core.async.TaskExecutor;
import co.s12e.one.core.tracking.ActivityTracker;
import co.s12e.one.logging.Logger;

/**
 * Set up only in the app's main process: the request queue starts running backend requests, the
 * upgrade events are acted on and the scheduled jobs are set up.
 */
public class MainProcessModule implements ActivityTracker.Module {
    @Override
    public void start(Application application) {
        Logger.getInstance().info("tracker", "main process %s started", application.getPackageName());
        TaskExecutor.getInstance().start();
        co.s12e.one.notifications.UpgradeNotifier.start();
        // the scheduled jobs are set up at each start too, not only after a reboot
        application.sendBroadcast(new android.content.Intent(application, co.s12e.one.receiver.ScheduledJobsReceiver.class));
    }
}
