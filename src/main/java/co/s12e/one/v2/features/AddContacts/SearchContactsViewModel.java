package co.s12e.one.v2.features.AddContacts;

import android.app.Activity;
import android.databinding.ObservableField;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.session.UserSession;
import co.s12e.one.tasks.SearchUsersRequest;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The state of the contact search screen: runs a search on the backend (the answer comes back as a
 * SearchResultEvent) and shows its outcome, the result list, or a message when nothing was found.
 */
public class SearchContactsViewModel {
    /** The message under the search view ("" while there is none). */
    public final ObservableField<String> message = new ObservableField<String>("");

    /** Filled by ActivityComponent.inject. */
    Analytics analytics;

    public void search(String query) {
        message.set("");
        App.getInstance().getRequestQueue().enqueue(new SearchUsersRequest(query));
    }

    /** Opens the results, leaving the user out; says so when nobody was found. */
    public void onSearchSucceeded(Activity activity, String query, List<User> result) {
        List<User> found = new ArrayList<User>();
        for (User user : result) {
            if (!UserSession.getInstance().isCurrentUser(user.id)) {
                found.add(user);
            }
        }
        track(query, found.size());
        if (found.isEmpty()) {
            message.set(activity.getString(R.string.t_search_no_result, query));
        } else {
            activity.startActivity(SearchContactsResultActivity.createIntent(activity, found));
        }
    }

    public void onSearchFailed(Activity activity, String query, List<User> result) {
        track(query, -1);
        message.set(activity.getString(R.string.t_service_error));
    }

    private void track(String query, int count) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("result_count", String.valueOf(count));
        (analytics != null ? analytics : Analytics.getInstance()).track("add_contacts.search_input.search", params, true);
    }
}
