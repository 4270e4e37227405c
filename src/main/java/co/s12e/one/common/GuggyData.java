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
}
