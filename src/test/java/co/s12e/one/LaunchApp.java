package co.s12e.one;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.core.config.PreferenceStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServers;

/**
 * The start: runs the program as a phone does. The stub servers start on this machine and the
 * app's API setting points at them; the Application named in the manifest is created, the
 * launcher activity is resolved from the manifest and started, and whatever activity it routes to
 * is printed with its view tree and saved as a screenshot.
 *
 * Run: mvn -q test-compile exec:exec@launch   (not a surefire test: its name does not end in Test)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServers servers = StubServers.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            PreferenceStore.getInstance().putString("api_url", servers.getBackendUrl());
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                throw new AssertionError("no launcher activity in the manifest");
            }
            System.out.println("Application: " + context.getClass().getName());
            System.out.println("Launching:   " + intent.getComponent().getClassName());
            Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();

            // the launcher routes to the next screen from its worker; follow the started activities to the last one
            Intent next;
            Activity shown = null;
            while ((next = nextStarted()) != null) {
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (shown == null) {
                throw new AssertionError("the launcher started no screen");
            }
            View root = shown.getWindow().getDecorView();
            System.out.println("Shown:       " + shown.getClass().getName());
            System.out.println("View tree:");
            System.out.print(Screenshots.dump(root));
            File png = Screenshots.capture(root, "launch");
            System.out.println("Screenshot:  " + png.getAbsolutePath());

            // a pager (the landing screen's intro) is swiped through as a user would, page by page
            ViewPager pager = findPager(root);
            for (int page = 1; pager != null && page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page, false);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("Page " + page + ":");
                System.out.print(Screenshots.dump(root));
                System.out.println("Screenshot:  " + Screenshots.capture(root, "launch-page" + page).getAbsolutePath());
            }
        } finally {
            servers.stop();
        }
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    /** The next activity the app started, waiting up to ten seconds for one. */
    public static Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "OK" : "FAILED");
        // Robolectric leaves non-daemon threads behind: without exit() the JVM never ends
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
