/*
 * Application subclass that stores itself in a static field when constructed and sets up the
 * activity tracker when a process starts. Every process gets the tracker initialised with the
 * "release" label and the location provider, plus a CommonModule. Push handling and the
 * main-process module are added only when the running process name matches the package name. After
 * that the tracker is started. On terminate, App is released only in that same main process.
 */
package co.s12e.one.v2;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.core.tracking.ActivityTracker;
import co.s12e.one.handlers.PushMessageHandler;
import co.s12e.one.modules.CommonModule;
import co.s12e.one.modules.MainProcessModule;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.push.PushManager;
import co.s12e.one.v2.view.activity.BaseAppCompatActivity;

import io.a.a.a.c_2;

public class SelectApp extends android.support.multidex.MultiDexApplication {
    private static SelectApp instance;
    private boolean isMainProcess;
    private int mode;
    private int statusBarHeight;

    public SelectApp() {
        // Set in the constructor, so getInstance returns this object as soon as the framework
        // creates it, even before onCreate runs.
        instance = this;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The status bar height in pixels, measured by the launcher.
     */
    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public static SelectApp getInstance() {
        return instance;
    }

    /**
     * Scans the running processes for the entry whose pid equals this process's pid. Returns null
     * if the service is unavailable or no entry matches.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        c_2.a(this, new com.d.a.a_2());
        // A null process name never equals the package name, so an unresolved name is treated as a
        // non-main process.
        isMainProcess = TextUtils.equals(getCurrentProcessName(), getPackageName());
        ActivityTracker tracker = ActivityTracker.getInstance();
        tracker.init(this, "release", LocationProvider.getInstance());
        tracker.addModule(new CommonModule());
        BaseAppCompatActivity.active = false;
        if (isMainProcess) {
            // The message handler is attached before PushManager is registered as a module and
            // before tracker.start().
            PushManager.getInstance().setMessageHandler(PushMessageHandler.getInstance());
            tracker.addModule(PushManager.getInstance());
            tracker.addModule(new MainProcessModule());
        }
        tracker.start();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Recomputes the process name here instead of reading the isMainProcess flag.
        if (TextUtils.equals(getCurrentProcessName(), getPackageName())) {
            App.getInstance().release();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        try {
            super.attachBaseContext(base);

        } catch (Exception e) {
            // swallow the exception only when the VM name starts with "Java"
            if (!System.getProperty("java.vm.name").startsWith("Java")) {
                throw e;
            }
        }
    }
}
