package co.s12e.one.v2.features.Search;

/**
 * One row of the search results: its type picks the row's layout (see SearchContentActivity's
 * adapter) and data is what the row shows.
 */
public class SearchResultItem {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_CONTENT = 2;
    public static final int TYPE_MESSAGE = 3;
    public static final int TYPE_NO_RESULT = 4;

    private final int type;
    private final Object data;

    public SearchResultItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    /** A String for a title, a User, Content or ChatMessage, or null for "no result". */
    public Object getData() {
        return data;
    }
}
