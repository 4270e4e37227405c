package co.s12e.one;

import android.content.Context;

import co.s12e.one.callbacks.InitCallback;
import co.s12e.one.logging.Logger;
import co.s12e.one.session.UserSession;

/**
 * The app-wide singleton beside the Application: the application context, the signed-in user,
 * the socket's offline flag and the start-up milestones.
 */
public class App {
    private static final App INSTANCE = new App();
    private static Context context;

    private final InitMonitor initMonitor = new InitMonitor();
    private volatile boolean socketOffline;

    public static App getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return context;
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
