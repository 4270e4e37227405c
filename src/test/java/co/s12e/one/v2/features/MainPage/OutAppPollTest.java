/*
 * Tests the out-of-app poll screen that OutAppViewService starts for a poll id while the main page
 * is stopped and the screen is off. showPoll builds that state with the real service: Bob's poll
 * reaches Ann's feed, the main page is paused and stopped, and the service is started with the
 * OUT_APP_POLL category. The screen the service starts is then built and must show the poll with
 * no votes. The tests then vote, mute the sender, post an edit event or recreate the screen, and
 * check the backend, ContactStore or the fragment manager.
 */
package co.s12e.one.v2.features.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import co.s12e.one.LaunchApp;
import co.s12e.one.R;
import co.s12e.one.services.OutAppViewService;
import co.s12e.one.v2.AnalyticsEvents;
import co.s12e.one.v2.features.OutAppPoll.OutAppPollActivity;
import co.s12e.one.v2.feed.ui.items.events.ContentEditEvent;
import co.s12e.one.v2.model.ContactStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The out-of-app poll screen, as OutAppViewService starts it for a poll that came in while the app is away and the screen off. */
@RunWith(RobolectricTestRunner.class)
public class OutAppPollTest extends FriendsTest {
    /**
     * The poll id showPoll posted, which the vote test reads back from the backend.
     */
    String id;

    OutAppPollActivity showPoll() throws Exception {
        id = poll(bob, ann);
        MainActivity main = main();
        // The main page runs until its feed shows the poll, then is paused and stopped so the app
        // is in the background when the service starts.
        waitUntil("the poll in the feed", () -> texts(main.getWindow().getDecorView()).contains("Tea or coffee?"));
        page.pause().stop();
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OutAppViewService.class)
                .addCategory(AnalyticsEvents.IntentCategories.OUT_APP_POLL).putExtra("poll", id);
        // startCommand passes flags 0 and start id 1 with the intent carrying the poll id.
        Robolectric.buildService(OutAppViewService.class, start).create().startCommand(0, 1);
        OutAppPollActivity poll = show(OutAppPollActivity.class, LaunchApp.nextStarted());
        CreateContentTest.idle(1000);
        // The shown text is the assertion message, so a failure prints it; the expected part is
        // the sender, the age, the question and both options at zero votes, in view order.
        assertTrue(texts(poll.getWindow().getDecorView()), !poll.isFinishing() && texts(poll.getWindow().getDecorView()).contains("Bob|0 minutes ago|Tea or coffee?|Tea  (0)|Coffee  (0)|"));
        return poll;
    }

    @Test
    public void withoutAPollIdTheWidgetJustCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutAppPollActivity.class)
                .addCategory(AnalyticsEvents.IntentCategories.OUT_APP_POLL);
        // With no poll extra, the screen must already be finishing once setup is done.
        assertTrue(show(OutAppPollActivity.class, intent).isFinishing());
    }

    @Test
    public void aPollShowsAndAVoteCounts() throws Exception {
        OutAppPollActivity poll = showPoll();
        FeedTest.find(poll.getWindow().getDecorView(), "Coffee  (0)").performClick();
        // The content field is itself a JSON string, so it is parsed again to count its votes; one
        // vote and a closed screen must both hold.
        waitUntil("the vote counted and the poll closed", () -> poll.isFinishing() && new JSONObject(call(bob, "GET", "contents/" + id, null)
                .getJSONObject("content").getString("content")).getJSONArray("votes").length() == 1);
    }

    @Test
    public void aContactsPollsAreMuted() throws Exception {
        OutAppPollActivity poll = showPoll();
        poll.findViewById(R.id.feed_outapp_poll_mute).performClick();
        // A positive blockOutAppPollsAt on Bob's contact means the mute was stored, and the screen
        // must close as well.
        waitUntil("Bob's polls muted", () -> poll.isFinishing()
                && ContactStore.getContact(bob.getString("uid")).toBlocking().first().appContact.blockOutAppPollsAt > 0);
    }

    @Test
    public void anEditedContentRedrawsThePollOnce() throws Exception {
        OutAppPollActivity poll = showPoll();
        new ContentEditEvent(id).post();
        CreateContentTest.idle(1000);
        String shown = texts(poll.getWindow().getDecorView());
        // split takes a regex, so the question mark is escaped; limit -1 keeps trailing empty
        // pieces, so pieces minus one counts matches, e.g. "a Tea or coffee? b" gives 2 pieces, 1
        // match.
        assertEquals(shown, 1, shown.split("Tea or coffee\\?", -1).length - 1);
    }

    @Test
    public void aRecreatedPollScreenHoldsOneWidget() throws Exception {
        OutAppPollActivity poll = showPoll();
        // A second screen is built from the same intent and recreated; it must then hold exactly
        // one fragment, so the restored widget is not added again.
        ActivityController<OutAppPollActivity> again =
                Robolectric.buildActivity(OutAppPollActivity.class, poll.getIntent()).setup().recreate();
        CreateContentTest.idle(1000);
        assertEquals(1, again.get().getSupportFragmentManager().getFragments().size());
    }
}
