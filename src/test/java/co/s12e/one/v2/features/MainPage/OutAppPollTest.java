package co.s12e.one.v2.features.MainPage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;

import co.s12e.one.LaunchApp;
import co.s12e.one.R;
import co.s12e.one.services.OutAppViewService;
import co.s12e.one.v2.AnalyticsEvents;
import co.s12e.one.v2.features.OutAppPoll.OutAppPollActivity;
import co.s12e.one.v2.model.ContactStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The out-of-app poll screen. */
@RunWith(RobolectricTestRunner.class)
public class OutAppPollTest extends FriendsTest {

    @Test
    public void withoutAPollIdTheWidgetJustCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutAppPollActivity.class)
                .addCategory(AnalyticsEvents.IntentCategories.OUT_APP_POLL);
        assertTrue(show(OutAppPollActivity.class, intent).isFinishing());
    }

    @Test
    public void aPollShows() throws Exception {
        String id = poll(bob, ann);
        MainActivity main = main();
        waitUntil("the poll in the feed", () -> texts(main.getWindow().getDecorView()).contains("Tea or coffee?"));
        page.pause().stop();
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OutAppViewService.class)
                .addCategory(AnalyticsEvents.IntentCategories.OUT_APP_POLL).putExtra("poll", id);
        Robolectric.buildService(OutAppViewService.class, start).create().startCommand(0, 1);
        Intent next = LaunchApp.nextStarted();
        System.out.println("NEXT " + next);
        OutAppPollActivity poll = show(OutAppPollActivity.class, next);
        System.out.println("FINISHING " + poll.isFinishing() + " TEXTS " + texts(poll.getWindow().getDecorView()));
        for (int i = 0; i < 30; i++) { CreateContentTest.idle(100); Thread.sleep(100); }
        System.out.println("FINISHING2 " + poll.isFinishing() + " TEXTS " + texts(poll.getWindow().getDecorView()));
        FeedTest.find(poll.getWindow().getDecorView(), "Coffee  (0)").performClick();
        waitUntil("the vote counted", () -> new JSONObject(call(bob, "GET", "contents/" + id, null).getJSONObject("content")
                .getString("content")).getJSONArray("votes").length() == 1);
        for (int i = 0; i < 10; i++) { CreateContentTest.idle(100); Thread.sleep(100); }
        System.out.println("FINISHING3 " + poll.isFinishing() + " TEXTS " + texts(poll.getWindow().getDecorView()));
    }
}
