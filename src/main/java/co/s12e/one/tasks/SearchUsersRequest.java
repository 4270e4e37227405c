package co.s12e.one.tasks;

import co.s12e.one.core.tracking.ActivityTracker;
import co.s12e.one.v2.features.AddContacts.SearchResultEvent;
import co.s12e.one.v2.json.UserJsonConverter;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.network.BackendRequest;
import co.s12e.one.v2.util.PhoneNumberUtils;
import co.s12e.one.v2.widgets.country.Country;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches the app's users by user name, name or phone (GET users/search?q=; a phone number in a
 * local form, read for the device's country, is searched in E.164 form) and posts a
 * SearchResultEvent with what was found, or a failed one.
 */
public class SearchUsersRequest extends BackendRequest {
    private final String query;

    public SearchUsersRequest(String query) {
        this.query = query;
    }

    @Override
    protected String getPath() {
        Country country = Country.getDefault(ActivityTracker.getInstance().getContext());
        String phone = !query.matches("[+\\d\\s()-]+") ? null
                : PhoneNumberUtils.parse(query.trim().startsWith("+") || country == null ? query : country.getDialCode() + query);
        try {
            return "users/search?q=" + URLEncoder.encode(phone != null ? phone : query, "UTF-8");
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
