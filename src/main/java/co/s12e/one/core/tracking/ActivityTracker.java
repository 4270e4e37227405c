package co.s12e.one.core.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import co.s12e.one.App;
import co.s12e.one.logging.Logger;
import co.s12e.one.provider.LocationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Starts the app's modules, tracks the activity in the foreground, and runs the app's small
 * background jobs, one after another on one worker thread.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    /**
     * A part of the app that is set up when the application starts.
     */
    public interface Module {
        void start(Application application);
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "activity-tracker");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final List<Module> modules = new ArrayList<>();
    private Application application;
    private Activity currentActivity;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String buildType, LocationProvider locationProvider) {
        this.application = application;
        modules.clear();
        Logger.getInstance().info("tracker", "init %s build", buildType);
    }

    public void addModule(Module module) {
        modules.add(module);
    }

    /**
     * Starts the added modules in the order they were added.
     */
    public void start() {
        for (Module module : modules) {
            module.start(application);
        }
    }

    public void activityResumed(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Forgets the activity if it is the current one; a later activity may already have resumed.
     */
    public void activityStopped(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    /**
     * The resumed activity that has not stopped yet, or null.
     */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void execute(Runnable runnable) {
        worker.execute(runnable);
    }

    public Context getContext() {
        return App.getContext();
    }
}
