package co.s12e.one.v2.features.MainPage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;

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
}
