package co.s12e.one.v2.features.MainPage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.s12e.one.BackendTest;
import co.s12e.one.tasks.FriendRequestAction;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;

/** Two friends on the backend (Ann, signed in by main(), and Bob) and the main page as the app opens it. */
public abstract class FriendsTest extends BackendTest {
    JSONObject ann, bob;
    /** Bob's friend request to Ann, which main() accepts. */
    String request;

    @Before
    public void friends() throws Exception {
        ann = createAccount("+14155550101", "ann", "Ann", "secret1");
        bob = createAccount("+14155550102", "bob", "Bob", "secret2");
        request = call(bob, "POST", "friends/requests", new JSONObject().put("to", ann.getString("uid")))
                .getJSONObject("request").getString("id");
    }

    /** The main page's lifecycle, once main() has opened it. */
    org.robolectric.android.controller.ActivityController<? extends MainActivity> page;

    MainActivity main() throws Exception {
        signIn(ann);
        // Ann accepts Bob's request as the add-contacts screen's card does
        new FriendRequestAction(request, FriendRequestAction.Action.Accept).execute();
        Intent intent = new Intent(MainPageExtras.ACTION_LAUNCH).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.getTutorialActivityClass());
        page = org.robolectric.Robolectric.buildActivity(MainActivity.getTutorialActivityClass().asSubclass(MainActivity.class), intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return page.get();
    }


    /** A poll from one friend to the other; its id. */
    String poll(JSONObject bob, JSONObject ann) throws Exception {
        return poll(bob, ann, false);
    }

    /** The same, with an open group discussion or not. */
    String poll(JSONObject bob, JSONObject ann, boolean open) throws Exception {
        return call(bob, "POST", "contents", new JSONObject().put("type", "poll").put("open_comments", open).put("recipients", new JSONArray().put(ann.getString("uid")))
                .put("content", new JSONObject().put("desc", "Tea or coffee?").put("options", new JSONArray()
                        .put(new JSONObject().put("text", "Tea")).put(new JSONObject().put("text", "Coffee"))).toString()))
                .getJSONObject("content").getString("id");
    }

}
