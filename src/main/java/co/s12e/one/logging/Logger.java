package co.s12e.one.logging;

import android.util.Log;

/**
 * The app's log: writes to Android's log.
 */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void debug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public void warn(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
