package co.s12e.one.v2.network;

import co.s12e.one.session.UserSession;
import co.s12e.one.v2.features.Authorization.requests.FetchRecommendationsRequest;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.AddressBookPhoneNumber;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.model.UserStore;
import co.s12e.one.v2.service.AddressBookService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the phone's address book into the store, uploads it (POST friends/sync, one {name,phone}
 * per number), stores the app users the backend finds among the numbers and fetches the
 * recommendations that follow from them. Enqueued after sign-in, or posted on the bus by
 * AddressBookService.
 */
public class FriendsSyncRequest extends BackendRequest {
    @Override
    protected String getPath() {
        return "friends/sync";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        AddressBookService.loadContacts(UserSession.getInstance().getUserId());
        JSONArray contacts = new JSONArray();
        for (AddressBookContact contact : ContactStore.getAddressBookContacts().toBlocking().first()) {
            for (AddressBookPhoneNumber number : contact.phoneNumbers) {
                contacts.put(new JSONObject().put("name", contact.name).put("phone", number.fullNumber));
            }
        }
        return new JSONObject().put("contacts", contacts);
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        JSONArray users = response.optJSONArray("users");
        for (int i = 0; users != null && i < users.length(); i++) {
            UserStore.addUser(UserStore.fromJson(users.getJSONObject(i))).toBlocking().first();
        }
        new FetchRecommendationsRequest().execute();
    }
}
