package co.s12e.one.v2.features.Search;

import java.util.List;

/**
 * The results of one search, posted on the event bus (from the main thread) by SearchPresenter.
 */
public class SearchDataEvent {
    private final String query;
    private final List<SearchResultItem> items;

    public SearchDataEvent(String query, List<SearchResultItem> items) {
        this.query = query;
        this.items = items;
    }

    public String getQuery() {
        return query;
    }

    public List<SearchResultItem> getItems() {
        return items;
    }
}
