package co.s12e.one;

import android.content.Context;

/**
 * The app-wide singleton beside the Application: holds the application context.
 */
public class App {
    private static final App INSTANCE = new App();
    private static Context context;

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
}
