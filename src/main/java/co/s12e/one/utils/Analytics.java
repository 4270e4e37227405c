package co.s12e.one.utils;

import co.s12e.one.logging.Logger;

import java.util.Map;

/**
 * The usage tracker: events are written to the log.
 */
public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    /**
     * A yes/no event parameter: "1" or "0".
     */
    public static String toFlag(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Records the event with its parameters (null for none); important events are marked.
     */
    public void track(String event, Map<String, String> params, boolean important) {
        Logger.getInstance().info("analytics", "%s%s %s", important ? "!" : "", event, params == null ? "{}" : params);
    }
}
