package co.s12e.one.v2.features.Search;

import android.databinding.BaseObservable;
import android.view.View;

/**
 * What a search result row shows (an avatar, a title and a subtitle) and where a tap on it goes:
 * the base of the row presenters bound by the listitem_search_* layouts. bind() sets the row's
 * data and tells the binding to refresh.
 */
public abstract class ResultRowPresenter<T> extends BaseObservable {
    private final SearchContentActivity.SearchResultAdapter.OnItemClickListener listener;
    private final int position;
    private final int type;
    protected T data;

    protected ResultRowPresenter(SearchContentActivity.SearchResultAdapter.OnItemClickListener listener, int position, int type) {
        this.listener = listener;
        this.position = position;
        this.type = type;
    }

    public void bind(T data) {
        this.data = data;
        notifyChange();
    }

    public T getData() {
        return data;
    }

    public abstract String getTitle();

    public String getSubtitle() {
        return "";
    }

    public String getAvatarUrl() {
        return null;
    }

    /** The name that picks the avatar's placeholder colour. */
    public String getAvatarName() {
        return getTitle();
    }

    public void onClick(View view) {
        if (listener != null && data != null) {
            listener.onItemClick(view, data, type, position);
        }
    }
}
