package co.s12e.one.logging;

import android.util.Log;

/**
 * The app's log: writes to Android's log and to the log file (LogManager).
 */
public class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    /** The log of the notifications the app shows (this log); log(text, tag) writes one. */
    public static Logger getNotificationLog() {
        return INSTANCE;
    }

    public void log(String message, String tag) {
        write("I", tag, message);
    }

    public void debug(String tag, String format, Object... args) {
        write("D", tag, format(format, args));
    }

    public void info(String tag, String format, Object... args) {
        write("I", tag, format(format, args));
    }

    public void warn(String tag, String format, Object... args) {
        write("W", tag, format(format, args));
    }

    public void error(String tag, String format, Object... args) {
        write("E", tag, format(format, args));
    }

    /** To Android's log and the app's log file (LogManager). */
    private static void write(String level, String tag, String message) {
        Log.println(level.equals("D") ? Log.DEBUG : level.equals("I") ? Log.INFO : level.equals("W") ? Log.WARN : Log.ERROR,
                tag, message);
        co.s12e.one.core.logs.LogManager.getInstance().write(level, tag, message);
    }

    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}
