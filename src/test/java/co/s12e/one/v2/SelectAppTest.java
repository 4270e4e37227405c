/*
 * Checks SelectApp's start-up under Robolectric. The running application must be the instance that
 * both SelectApp and App hand out, and push handling must be wired in the main process but not in
 * another. The first test reads the state left by the runner's own onCreate. The second makes the
 * current pid belong to a ":remote" process, clears the push handler and calls onCreate again.
 */
package co.s12e.one.v2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import co.s12e.one.App;
import co.s12e.one.core.tracking.ActivityTracker;
import co.s12e.one.handlers.PushMessageHandler;
import co.s12e.one.push.PushManager;
import co.s12e.one.v2.view.activity.BaseAppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SelectAppTest {

    @Test
    public void onCreateInTheMainProcessStartsTheModulesAndThePushHandler() {
        SelectApp app = (SelectApp) RuntimeEnvironment.getApplication();

        assertSame(app, SelectApp.getInstance());
        assertSame(app, App.getContext());
        assertSame(PushMessageHandler.getInstance(), PushManager.getInstance().getPushHandler());
        // No activity has started yet, so the active flag is still false and no current activity
        // is tracked.
        assertFalse(BaseAppCompatActivity.active);
        assertNull(ActivityTracker.getInstance().getCurrentActivity());
    }

    @Test
    public void onCreateInAnotherProcessLeavesPushAlone() {
        SelectApp app = (SelectApp) RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = app.getPackageName() + ":remote";
        other.pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The process list now holds just this pid, under a name other than the package name, so
        // onCreate sees a process that is not the main one.
        shadowOf(am).setProcesses(Collections.singletonList(other));
        // The handler is cleared first, so a null afterwards shows that this onCreate did not set
        // it, rather than reading a value left from the runner's start.
        PushManager.getInstance().setMessageHandler(null);

        app.onCreate();

        assertNull(PushManager.getInstance().getPushHandler());
    }
}
