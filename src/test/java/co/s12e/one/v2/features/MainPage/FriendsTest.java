package co.s12e.one.v2.features.MainPage;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import co.s12e.one.BackendTest;
import co.s12e.one.v2.model.ContactStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;

/** Two friends on the backend (Ann, signed in by main(), and Bob) and the main page as the app opens it. */
public abstract class FriendsTest extends BackendTest {
    JSONObject ann, bob;

    @Before
    public void friends() throws Exception {
        ann = createAccount("+14155550101", "ann", "Ann", "secret1");
        bob = createAccount("+14155550102", "bob", "Bob", "secret2");
        String id = call(ann, "POST", "friends/requests", new JSONObject().put("to", bob.getString("uid")))
                .getJSONObject("request").getString("id");
        call(bob, "POST", "friends/requests/" + id + "/accept", null);
    }

    MainActivity main() throws Exception {
        signIn(ann);
        // Ann's friend list, as the accounts' friend sync stores it
        ContactStore.insertAppContact(bob.getString("uid"), "Bob").e().a();
        Intent intent = new Intent(MainPageExtras.ACTION_LAUNCH).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.getTutorialActivityClass());
        return show(MainActivity.getTutorialActivityClass().asSubclass(MainActivity.class), intent);
    }


    /** A poll from one friend to the other; its id. */
    String poll(JSONObject bob, JSONObject ann) throws Exception {
        return call(bob, "POST", "contents", new JSONObject().put("type", "poll").put("recipients", new JSONArray().put(ann.getString("uid")))
                .put("content", new JSONObject().put("desc", "Tea or coffee?").put("options", new JSONArray()
                        .put(new JSONObject().put("text", "Tea")).put(new JSONObject().put("text", "Coffee"))).toString()))
                .getJSONObject("content").getString("id");
    }

}
