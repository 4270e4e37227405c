package co.s12e.one.modules;

import android.app.Application;

import co.s12e.one.App;
import co.s12e.one.core.tracking.ActivityTracker;

/**
 * Set up in every process of the app: the app-wide singleton gets the application context.
 */
public class CommonModule implements ActivityTracker.Module {
    @Override
    public void start(Application application) {
        App.getInstance().init(application);
    }
}
