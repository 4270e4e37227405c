package co.s12e.one.utils;

import android.content.Context;
import android.os.Build;

import co.s12e.one.core.logs.LogManager;

/**
 * Starts the log file: makes sure it exists and notes the device it comes from, so an uploaded
 * log says where it was written.
 */
public class LogUtils {
    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        initialized = true;
        LogManager.getInstance().write("I", "LogUtils", "log of " + context.getPackageName() + " on "
                + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
    }
}
