/*
 * Static readers that take a key from a JSONObject and fall back to the caller's default when the
 * object is null, or the key is missing or JSON null. Any other value goes through org.json's opt
 * methods, which also return the default when the value cannot be converted.
 */
package co.s12e.one.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads values from JSON with a default for a missing or null key.
 */
public final class JsonIntReader {
    private JsonIntReader() {
    }

    public static int optInt(JSONObject json, String key, int defaultValue) {
        // isNull is true for both a missing key and JSON null, so both cases give the default
        // before optInt runs.
        return json == null || json.isNull(key) ? defaultValue : json.optInt(key, defaultValue);
    }

    public static long optLong(JSONObject json, String key, long defaultValue) {
        return json == null || json.isNull(key) ? defaultValue : json.optLong(key, defaultValue);
    }

    public static String optString(JSONObject json, String key, String defaultValue) {
        return json == null || json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean defaultValue) {
        return json == null || json.isNull(key) ? defaultValue : json.optBoolean(key, defaultValue);
    }

    /**
     * The strings of a JSON array; the default when the key holds no array.
     */
    public static List<String> optStringList(JSONObject json, String key, List<String> defaultValue) {
        // A null object, a missing key or a non-array value all give the default.
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return defaultValue;
        }
        // An empty array gives an empty list, not the default. Each element, string or not, adds
        // one entry via optString.
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
