/*
 * Fills a search row from a Content: the author's name as title, the text from
 * LocalSearchManager.textOf as subtitle, and the author's avatar. A missing content or author
 * gives an empty title and no avatar.
 */
package co.s12e.one.v2.features.Search;

import co.s12e.one.local_search.LocalSearchManager;
import co.s12e.one.v2.model.Content;

/**
 * A content found by the search: its author and its text.
 */
public class ContentItemPresenter extends ResultRowPresenter<Content> {

    public ContentItemPresenter(SearchContentActivity.SearchResultAdapter.OnItemClickListener listener, int position) {
        // The row type is always TYPE_CONTENT, while contact rows take theirs from the caller.
        super(listener, position, SearchResultItem.TYPE_CONTENT);
    }

    @Override
    public String getTitle() {
        return data == null || data.author == null ? "" : data.author.name;
    }

    @Override
    public String getSubtitle() {
        // data goes to textOf without a null check here.
        return LocalSearchManager.textOf(data);
    }

    @Override
    public String getAvatarUrl() {
        return data == null || data.author == null ? null : data.author.avatar;
    }
}
