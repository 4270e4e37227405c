package co.s12e.one.v2.model;

/**
 * A web image found by a search: the file with its size in pixels.
 */
public class SearchResult extends WebFile {
    public final int width;
    public final int height;

    public SearchResult(String source, String thumbnail, FILE_TYPE type, int width, int height) {
        setSource(source);
        setThumbnail(thumbnail);
        setType(type);
        this.width = width;
        this.height = height;
    }
}
