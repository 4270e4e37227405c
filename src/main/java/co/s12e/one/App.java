package co.s12e.one;

import android.content.Context;
import android.widget.Toast;

import co.s12e.one.callbacks.InitCallback;
import co.s12e.one.common.ScreenName;
import co.s12e.one.core.async.TaskExecutor;
import co.s12e.one.logging.Logger;
import co.s12e.one.session.UserSession;
import co.s12e.one.utils.Analytics;

import java.util.HashMap;

/**
 * The app-wide singleton beside the Application: the application context, the signed-in user,
 * the socket's offline flag, the offline notice, the screen that shows, the background queue and
 * the start-up milestones.
 */
public class App {
    private static final App INSTANCE = new App();
    private static Context context;

    private final InitMonitor initMonitor = new InitMonitor();
    private volatile boolean socketOffline;
    private Toast offlineNotice;
    private ScreenName currentScreen;
    private volatile String currentChatId;

    public static App getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
    }

    /** A string resource of the app. */
    public String getString(int resId) {
        return context.getString(resId);
    }

    /**
     * Called once by the Application when it is created.
     */
    public void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public String getUserId() {
        return UserSession.getInstance().getUserId();
    }

    /**
     * The signed-in user as stored (UserStore), or null when nobody is signed in or the user is
     * not stored yet. Waits for the store.
     */
    public co.s12e.one.v2.model.User getCurrentUser() {
        String id = getUserId();
        if (id == null || id.length() == 0) {
            return null;
        }
        return co.s12e.one.v2.model.UserStore.getUser(id).toBlocking().first();
    }

    public boolean isSocketOffline() {
        return socketOffline;
    }

    public void setSocketOffline(boolean socketOffline) {
        this.socketOffline = socketOffline;
    }

    public InitMonitor getInitMonitor() {
        return initMonitor;
    }

    /**
     * Tells the user the device is offline, until hideOfflineNotice.
     */
    public void showOfflineNotice() {
        if (offlineNotice == null) {
            offlineNotice = Toast.makeText(context, R.string.t_bad_network, Toast.LENGTH_LONG);
        }
        offlineNotice.show();
    }

    public void hideOfflineNotice() {
        if (offlineNotice != null) {
            offlineNotice.cancel();
            offlineNotice = null;
        }
    }

    /**
     * Records the screen that shows (null when it goes away) and reports each new one.
     */
    public void setCurrentScreen(ScreenName screen) {
        if (screen != null && screen != currentScreen) {
            Analytics.getInstance().track("screen." + screen.name().toLowerCase(), null, false);
        }
        currentScreen = screen;
    }

    /**
     * The chat whose page shows (null when none).
     */
    public String getCurrentChatId() {
        return currentChatId;
    }

    public void setCurrentChatId(String chatId) {
        currentChatId = chatId;
    }

    /**
     * Records where the app was opened from ("third_party" share, "notification") for analytics.
     */
    public void setLaunchSource(String source) {
        HashMap<String, String> params = new HashMap<>();
        params.put("source", source);
        Analytics.getInstance().track("app.launch", params, false);
    }

    /**
     * The background queue of requests and tasks.
     */
    /** Whether a screen of the app is in front (resumed and not stopped). */
    public static boolean isInForeground() {
        return co.s12e.one.core.tracking.ActivityTracker.getInstance().getCurrentActivity() != null;
    }

    /** Whether the keyguard is showing. */
    public static boolean isScreenLocked() {
        android.app.KeyguardManager keyguard = (android.app.KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /** Whether the screen is off. */
    public static boolean isScreenOff() {
        android.os.PowerManager power = (android.os.PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        return power != null && !power.isInteractive();
    }

    public TaskExecutor getRequestQueue() {
        return TaskExecutor.getInstance();
    }

    /**
     * Called when the application terminates: nothing it shows may outlive it.
     */
    public void release() {
        hideOfflineNotice();
        currentScreen = null;
    }

    /**
     * Records the start-up milestones (InitCallback codes) with the time since the app started.
     */
    public static class InitMonitor {
        private final long startedAt = System.currentTimeMillis();

        public void report(InitCallback callback) {
            Logger.getInstance().info("init", "milestone %d after %d ms", callback.code,
                    System.currentTimeMillis() - startedAt);
        }
    }
}
