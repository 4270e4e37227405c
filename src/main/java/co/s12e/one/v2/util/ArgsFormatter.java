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
     * A link as a loadable URL: trimmed, with "http://" put in front when it names no scheme;
     * "" for null.
     */
    public static String formatUrl(String link) {
        if (link == null) {
            return "";
        }
        String url = link.trim();
        if (!url.isEmpty() && !url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * The arguments of a socket event as text, for the log.
     */
    public static String format(Object... args) {
        return Arrays.toString(args);
    }
}
