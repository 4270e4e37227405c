package co.s12e.one.util;

import org.json.JSONObject;

/**
 * Reads values from JSON with a default for a missing or null key.
 */
public final class JsonIntReader {
    private JsonIntReader() {
    }

    public static long optLong(JSONObject json, String key, long defaultValue) {
        return json == null || json.isNull(key) ? defaultValue : json.optLong(key, defaultValue);
    }
}
