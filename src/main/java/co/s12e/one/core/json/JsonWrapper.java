package co.s12e.one.core.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose reads and writes do not throw: a missing key reads as null or 0, and a
 * failed write is left out.
 */
public class JsonWrapper {
    private final JSONObject json;

    private JsonWrapper(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public static JsonWrapper wrap(JSONObject json) {
        return new JsonWrapper(json);
    }

    public String getString(String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    public int getInt(String key) {
        return json.optInt(key, 0);
    }

    public JsonWrapper put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // a value JSON cannot hold (NaN, infinity) is left out
        }
        return this;
    }

    public Object getJson() {
        return json;
    }
}
