package co.s12e.one.v2.util;

import java.util.Arrays;

/**
 * Small parsing and formatting helpers for arguments.
 */
public final class ArgsFormatter {
    private ArgsFormatter() {
    }

    /**
     * The number the text holds, or null when it holds none.
     */
    public static Integer parseIntOrNull(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The arguments of a socket event as text, for the log.
     */
    public static String format(Object... args) {
        return Arrays.toString(args);
    }
}
