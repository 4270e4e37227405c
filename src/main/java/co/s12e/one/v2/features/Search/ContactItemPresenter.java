/*
 * Fills a search row from a User: the title is the name with userId as fallback, the subtitle is
 * userId, and the avatar comes last. Every getter checks data for null, so a row without data
 * shows blanks.
 */
package co.s12e.one.v2.features.Search;

import android.text.TextUtils;

import co.s12e.one.v2.model.User;

/**
 * A contact found by the search: name and avatar.
 */
public class ContactItemPresenter extends ResultRowPresenter<User> {

    public ContactItemPresenter(SearchContentActivity.SearchResultAdapter.OnItemClickListener listener, int position, int type) {
        super(listener, position, type);
    }

    @Override
    public String getTitle() {
        if (data == null) {
            return "";
        }
        // For example, a user with an empty name and userId "x1" shows "x1" as both title and
        // subtitle.
        return TextUtils.isEmpty(data.name) ? (data.userId != null ? data.userId : "") : data.name;
    }

    @Override
    public String getSubtitle() {
        return data == null || data.userId == null ? "" : data.userId;
    }

    @Override
    public String getAvatarUrl() {
        return data == null ? null : data.avatar;
    }
}
