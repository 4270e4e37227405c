/*
 * Checks that an action sent through BroadcastDispatcher reaches the listener registered under
 * that action name, and that it no longer does once that name is unregistered. The listener
 * records the package name of the context it is handed and counts down a latch. After each send
 * the main looper is idled, then the latch is awaited.
 */
package co.s12e.one.core.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.s12e.one.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BroadcastDispatcherTest {
    @Test
    public void sentActionReachesItsListenerThroughTheManifestReceiver() throws Exception {
        App.getInstance().init(RuntimeEnvironment.getApplication());
        // The latch sits in a one-element array so the lambda, which may only capture effectively
        // final locals, still sees the fresh latch put in later.
        final CountDownLatch[] calls = {new CountDownLatch(1)};
        final String[] seen = new String[1];
        BroadcastDispatcher.getInstance().register("co.s12e.one.actions.LAUNCH", (context, bundle) -> {
            seen[0] = context.getPackageName();
            calls[0].countDown();
        });

        BroadcastDispatcher.sendAction("co.s12e.one.actions.LAUNCH");
        // Idling the main looper runs whatever delivery work is queued on the main thread before
        // the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls[0].await(5, TimeUnit.SECONDS));
        assertEquals("co.s12e.one", seen[0]);

        // after unregister the action is dropped
        calls[0] = new CountDownLatch(1);
        BroadcastDispatcher.getInstance().unregister("co.s12e.one.actions.LAUNCH");
        BroadcastDispatcher.sendAction("co.s12e.one.actions.LAUNCH");
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing counts down the new latch, so the short 300 ms wait is expected to time out and
        // return false.
        assertFalse(calls[0].await(300, TimeUnit.MILLISECONDS));
    }
}
