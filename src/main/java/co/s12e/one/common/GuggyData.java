package co.s12e.one.common;

/**
 * The GIF that the Guggy service made of a text, filled by Gson.
 */
public class GuggyData {
    public String reqId;
    public String gif;
    public String mp4;
    public float width;
    public float height;

    /** The same fields as JSON (what ChatMessage keeps as guggyResult). */
    public String toJson() {
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("reqId", reqId);
            json.put("gif", gif);
            json.put("mp4", mp4);
            json.put("width", (double) width);
            json.put("height", (double) height);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
