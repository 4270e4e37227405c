/*
 * Holds one ActivityComponent, created with the class and returned on every call, so all callers
 * share the same instance.
 */
package co.s12e.one.v2;

import co.s12e.one.v2.di.component.ActivityComponent;

/**
 * Holds the app's one injector.
 */
public class AppComponentHolder {
    private static final AppComponentHolder INSTANCE = new AppComponentHolder();

    private final ActivityComponent activityComponent = new ActivityComponent();

    public static AppComponentHolder getInstance() {
        return INSTANCE;
    }

    public ActivityComponent getActivityComponent() {
        return activityComponent;
    }
}
