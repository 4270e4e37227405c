/*
 * Tests sign-out and a sign-in as another account on the same device through the real screens:
 * launcher, landing page, sign-in, main page, profile and settings. open, drop and back keep the
 * app's screens in a deque, stopping the top screen before a new one shows and destroying finished
 * ones. When Back finishes the top screen, the next one is resumed. friendOf puts a friend's post
 * on the backend and can send a chat message from a socket.io client; the sockets are closed after
 * each test. The tests check that the second account sees none of the first's posts, messages or
 * search results, that the first's data returns on signing back in, and that Back from the landing
 * screen leaves the app.
 */
package co.s12e.one.v2.features.Setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.widget.EditText;

import co.s12e.one.BackendTest;
import co.s12e.one.LaunchApp;
import co.s12e.one.R;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.v2.features.AppLauncher.AppLaunchActivity;
import co.s12e.one.v2.features.Authorization.AuthorizeActivity;
import co.s12e.one.v2.features.Authorization.SignIn.SignInActivity;
import co.s12e.one.v2.features.Authorization.SignIn.SignInPage;
import co.s12e.one.v2.features.MainPage.MainActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign-out, then another account on the same phone. */
@RunWith(RobolectricTestRunner.class)
public class AnotherAccountTest extends BackendTest {
    /**
     * The chat clients friendOf opens, closed after each test so none stays connected into the
     * next.
     */
    private final List<Socket> sockets = new ArrayList<>();
    /** The app's task, top first: Robolectric keeps none, so the screens are stacked here as Android does. */
    private final Deque<ActivityController<? extends Activity>> task = new ArrayDeque<>();

    @After
    public void closeSockets() {
        sockets.forEach(Socket::close);
    }

    /**
     * Shows the intent's screen on top of the task's, which stops; the finished screens go, and all
     * of them when the intent clears the task.
     */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent) throws Exception {
        if (!task.isEmpty()) {
            // The screen on top is paused and stopped before a new one shows, as on a device.
            task.peek().pause().stop();
        }
        // Dropping happens before the push, so the new screen is never dropped; a clear-task
        // intent destroys every earlier screen.
        drop((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        task.push(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        // Only a screen alone in the deque is the task's root, e.g. the landing screen after a
        // clear-task intent.
        shadowOf(task.peek().get()).setIsTaskRoot(task.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Unchecked: the caller's type must match the class named by the intent.
        return (T) task.peek().get();
    }

    /** The screens that finished, or all of them, go from the task. */
    private void drop(boolean all) {
        // An explicit iterator so entries can be removed while walking; each is destroyed before
        // removal.
        for (Iterator<ActivityController<? extends Activity>> i = task.iterator(); i.hasNext(); ) {
            ActivityController<? extends Activity> screen = i.next();
            if (all || screen.get().isFinishing()) {
                screen.destroy();
                i.remove();
            }
        }
    }

    /** Back on the top screen: if it finishes, the next screen left in the task shows again, or null when none is. */
    private Activity back() {
        task.peek().get().onBackPressed();
        // When Back does not finish the top screen, that same screen is returned and the deque is
        // left as it is.
        if (!task.peek().get().isFinishing()) {
            return task.peek().get();
        }
        task.peek().pause().stop();
        drop(false);
        if (task.isEmpty()) {
            return null;
        }
        // The screen under the finished one is restarted and resumed, as Android shows it again.
        task.peek().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return task.peek().get();
    }

    /** The landing screen's sign-in, up to the main page the launcher opens. */
    private MainActivity signInFrom(AuthorizeActivity landing, String phone, String password) throws Exception {
        ViewPager intro = landing.findViewById(R.id.view_pager);
        // The intro pager jumps to its last page without smooth scrolling before the sign-in
        // button is clicked.
        intro.setCurrentItem(intro.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        landing.findViewById(R.id.signin_button).performClick();
        SignInActivity host = open(LaunchApp.nextStarted());
        SignInPage page = (SignInPage) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The phone is typed without the account's leading +1.
        page.editText.setText(phone);
        ((EditText) page.getView().findViewById(R.id.password_input)).setText(password);
        page.authorizeButton.performClick();
        // A second of looper time for the sign-in to answer before the launcher's intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        open(LaunchApp.nextStarted()); // the launcher
        // Two starts follow sign-in: the launcher, then the main page it opens.
        return open(LaunchApp.nextStarted());
    }

    private static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The main page's own profile, its Settings, Sign out: the landing screen. */
    private AuthorizeActivity signOut(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_profile);
        shadowOf(this.<Activity>open(LaunchApp.nextStarted())).clickMenuItem(R.id.action_setting);
        open(LaunchApp.nextStarted()).findViewById(R.id.logout_entry).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The confirmed sign-out starts the landing screen, which is shown last.
        return open(LaunchApp.nextStarted());
    }

    /** A friend of the user who sent the user a post and, unless null, a chat message. */
    private void friendOf(JSONObject user, String phone, String id, String name, String post, String message) throws Exception {
        // Each friend's password is its id followed by pw1, as the accounts in the tests use.
        JSONObject friend = createAccount(phone, id, name, id + "pw1");
        String request = call(friend, "POST", "friends/requests", new JSONObject().put("to", user.getString("uid")))
                .getJSONObject("request").getString("id");
        // The user accepts over the backend, so the two are friends before the app ever runs.
        call(user, "POST", "friends/requests/" + request + "/accept", new JSONObject());
        call(friend, "POST", "contents", new JSONObject().put("type", "text").put("recipients", new JSONArray().put(user.getString("uid")))
                .put("content", new JSONObject().put("description", post).toString()));
        if (message != null) {
            // the friend's chat client: the chat server keeps the message until the user connects
            IO.Options options = new IO.Options();
            // forceNew gives each friend a connection of its own instead of a shared one.
            options.forceNew = true;
            options.query = "x-se-uid=" + friend.getString("uid") + "&x-se-token=" + friend.getString("chat_token");
            Socket socket = IO.socket(URI.create(friend.getJSONArray("chat_servers").getString(0)), options);
            // The message goes out only on the server's -login- event, so it is sent once the
            // friend is logged in.
            socket.on("-login-", args -> socket.emit("-message-", new JSONObject(Map.of("msgid", id + "-1",
                    "receiver", user.optString("uid"), "category", 0, "msgbody", message, "timestamp", 0))));
            // connect returns the socket, which is kept for closing after the test.
            sockets.add(socket.connect());
        }
    }

    @Test
    public void afterSignOutTheNextAccountSeesOnlyItsOwnDataAndGetsItsChatMessages() throws Exception {
        JSONObject olu = createAccount("+12025550201", "olu", "Olu", "olupw1");
        JSONObject dara = createAccount("+12025550202", "dara", "Dara", "darapw1");
        friendOf(olu, "+12025550203", "noor", "Noor", "Lantern festival by the river tonight", null);
        friendOf(olu, "+12025550204", "pat", "Pat", "Who has a spare lantern?", "Bring your lantern");
        friendOf(dara, "+12025550205", "lena", "Lena", "Lantern class at the library", "Are you coming?");
        LocationProvider.getInstance().setLocation(1, 2);

        // The launcher is built outside the deque; the intent it starts is the landing screen.
        Robolectric.buildActivity(AppLaunchActivity.class).setup();
        MainActivity main = signInFrom(open(LaunchApp.nextStarted()), "2025550201", "olupw1");
        waitUntil("Olu's posts and Pat's message", () -> screen(main).contains("river tonight")
                && screen(main).contains("spare lantern") && screen(main).contains("Bring your lantern"));

        MainActivity next = signInFrom(signOut(main), "2025550202", "darapw1");
        waitUntil("Lena's post and message", () -> screen(next).contains("Lantern class") && screen(next).contains("Are you coming?"));
        String shown = screen(next);
        // The second account's main page must hold none of the first account's friends' names,
        // posts or message.
        assertFalse(shown, shown.contains("Noor") || shown.contains("Pat") || shown.contains("river") || shown.contains("spare") || shown.contains("Bring"));

        shadowOf(next).clickMenuItem(R.id.action_search);
        Activity search = open(LaunchApp.nextStarted());
        ((SearchView) search.findViewById(R.id.menu_search)).setQuery("lantern", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("Lena's post found", () -> screen(search).contains("Lantern class"));
        shown = screen(search);
        assertFalse(shown, shown.contains("river") || shown.contains("spare") || shown.contains("Bring"));

        // Signing the first account back in must bring its posts back.
        MainActivity back = signInFrom(signOut(next), "2025550201", "olupw1");
        waitUntil("Olu's posts again", () -> screen(back).contains("river tonight") && screen(back).contains("spare lantern"));
    }

    @Test
    public void backOnTheLandingScreenAfterSignOutReachesNoScreenOfTheAccount() throws Exception {
        createAccount("+12025550206", "uma", "Uma", "umapw1");
        Robolectric.buildActivity(AppLaunchActivity.class).setup();
        AuthorizeActivity landing = signOut(signInFrom(open(LaunchApp.nextStarted()), "2025550206", "umapw1"));
        // the landing screen is the task's root: a first Back asks for a second, which leaves the app
        assertSame(landing, back());
        // The second Back finishes the landing screen, and the clear-task sign-out left no other
        // screen, so nothing remains.
        assertNull(back());
    }
}
