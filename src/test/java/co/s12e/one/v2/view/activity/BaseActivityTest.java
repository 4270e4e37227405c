/*
 * Tests what BaseActivity provides by starting UpdateTipActivity from the intent that its start
 * method sends. setUp signs in "me", creates a ChatService and registers that service's binder for
 * its component, so the activity's bind to the chat service succeeds. The tests cover the injected
 * fields, the upgrade dialog shown on start, a message sent through the bound service, unbinding
 * on stop, the two-press back exit and the offline toast.
 */
package co.s12e.one.v2.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import co.s12e.one.R;
import co.s12e.one.managers.ChatMessageRepository;
import co.s12e.one.services.ChatService;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.features.Setting.UpdateTipActivity;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.MutableChatMessage;

import com.afollestad.materialdialogs.MaterialDialog;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** BaseActivity through UpdateTipActivity, started with the intent UpdateTipActivity.start sends. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UserSession.getInstance().start("me", "token");
        ChatService service = Robolectric.buildService(ChatService.class).create().get();
        // A bindService call for this component gets the binder of the service created above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.onBind(new Intent(app, ChatService.class)));
    }

    private ActivityController<UpdateTipActivity> start() {
        // The intent is captured from the application, so the activity is built with the same
        // extras that start put on it.
        UpdateTipActivity.start(app);
        Intent sent = shadowOf(app).getNextStartedActivity();
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs posted work, such as showing the dialog.
        ActivityController<UpdateTipActivity> controller = Robolectric.buildActivity(UpdateTipActivity.class, sent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void startsInjectedBindsTheChatServiceAndSendsThroughIt() {
        ActivityController<UpdateTipActivity> controller = start();
        BaseActivity activity = controller.get();

        assertNotNull(activity.settings);
        assertNotNull(activity.prefs);
        assertNotNull(activity.presenter);
        assertNotNull(activity.navigator);
        // The activity's bus is the default instance itself, not a copy.
        assertSame(EventBus.getDefault(), activity.getEventBus());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.t_upgrade_version_title_recomm),
                dialog.getTitleView().getText().toString());

        MutableChatMessage message = new MutableChatMessage();
        message.inappReceiverId = "friend";
        message.type = ChatMessage.Type.Text;
        message.body = "hi";
        // Sending starts the chat service with the action stop_once_received and records the
        // message, found by its id, in the Sending state.
        activity.sendMessage(message);
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals("stop_once_received", started.get(started.size() - 1).getAction());
        assertEquals(ChatMessage.State.Sending, ChatMessageRepository.getInstance().findById(message.id).state);

        controller.pause().stop();
        // After pause and stop, exactly one service connection has been unbound, the one to the
        // chat service.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void backLeavesTheTaskRootOnlyWhenPressedTwice() {
        BaseActivity activity = start().get();

        // The first press only shows the confirmation toast; the activity finishes on the second
        // press.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(app.getString(R.string.t_close_app_confirmation), ShadowToast.getTextOfLatestToast());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheOfflineNoticeWhenStartedOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app reads as offline, so starting the activity shows the
        // t_bad_network toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        start();

        assertEquals(app.getString(R.string.t_bad_network), ShadowToast.getTextOfLatestToast());
    }
}
