package co.s12e.one.core.tracking;

import android.content.Context;

import co.s12e.one.App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the app's small background jobs, one after another on one worker thread.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "activity-tracker");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        worker.execute(runnable);
    }

    public Context getContext() {
        return App.getContext();
    }
}
