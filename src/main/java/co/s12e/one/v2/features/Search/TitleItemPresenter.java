package co.s12e.one.v2.features.Search;

/**
 * The title row above a section of search results.
 */
public class TitleItemPresenter extends ResultRowPresenter<String> {

    public TitleItemPresenter() {
        super(null, -1, SearchResultItem.TYPE_TITLE);
    }

    @Override
    public String getTitle() {
        return data == null ? "" : data;
    }
}
