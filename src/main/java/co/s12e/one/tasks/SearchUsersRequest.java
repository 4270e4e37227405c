package co.s12e.one.tasks;

import co.s12e.one.v2.features.AddContacts.SearchResultEvent;
import co.s12e.one.v2.json.UserJsonConverter;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.network.BackendRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches the app's users by user name, name or phone (GET users/search?q=) and posts a
 * SearchResultEvent with what was found, or a failed one.
 */
public class SearchUsersRequest extends BackendRequest {
    private final String query;

    public SearchUsersRequest(String query) {
        this.query = query;
    }

    @Override
    protected String getPath() {
        try {
            return "users/search?q=" + URLEncoder.encode(query, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        EventBus.getDefault().post(new SearchResultEvent(true, query,
                UserJsonConverter.fromJson(response.getJSONArray("users"))));
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        EventBus.getDefault().post(new SearchResultEvent(false, query, new ArrayList<User>()));
    }
}
