package co.s12e.one.v2.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes and reads a list of strings as a JSON array under one key.
 */
public final class JsonLists {
    private JsonLists() {
    }

    /**
     * A null list is written as an empty array, or left out when skipNull is true.
     */
    public static void putStrings(JSONObject json, String key, List<String> values, boolean skipNull) throws JSONException {
        if (values == null && skipNull) {
            return;
        }
        JSONArray array = new JSONArray();
        if (values != null) {
            for (String value : values) {
                array.put(value);
            }
        }
        json.put(key, array);
    }

    /**
     * A missing key gives an empty list, or null when nullIfMissing is true.
     */
    public static List<String> getStrings(JSONObject json, String key, boolean nullIfMissing) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return nullIfMissing ? null : new ArrayList<String>();
        }
        List<String> values = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            values.add(array.getString(i));
        }
        return values;
    }
}
