package co.s12e.one.v2.features.MainPage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main page's feed with two friends on the backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends FriendsTest {
    @Test
    public void friendsPollShowsInTheFeed() throws Exception {
        call(bob, "POST", "contents", new JSONObject().put("type", "poll").put("recipients", new JSONArray().put(ann.getString("uid")))
                .put("content", new JSONObject().put("desc", "Tea or coffee?").put("options", new JSONArray()
                        .put(new JSONObject().put("text", "Tea")).put(new JSONObject().put("text", "Coffee"))).toString()));
        final MainActivity main = main();
        waitUntil("the poll in the feed", () -> texts(main.getWindow().getDecorView()).contains("Tea or coffee?"));
        System.out.println(texts(main.getWindow().getDecorView()));
    }
}
