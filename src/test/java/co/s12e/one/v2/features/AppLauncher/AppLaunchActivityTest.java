/*
 * Checks which screen AppLaunchActivity starts for three session states. Each test begins with the
 * session ended. signIn starts a session for user "me" and stores a user record whose name decides
 * the route. launch runs the launcher through setup and returns the next started intent, failing
 * if there is none. The named-user case also builds the started main screen and checks that its
 * fragments include the feed and chat lists.
 */
package co.s12e.one.v2.features.AppLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import co.s12e.one.LaunchApp;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.features.Authorization.AuthorizeActivity;
import co.s12e.one.v2.features.Authorization.SignUp.SignUpActivity;
import co.s12e.one.v2.features.MainPage.ChatThreadListFragment;
import co.s12e.one.v2.features.MainPage.FeedListFragment;
import co.s12e.one.v2.features.MainPage.MainActivity;
import co.s12e.one.v2.model.UserStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The launcher's three routes: no session, a user with no name yet, a named user. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchActivityTest {

    @Before
    public void noSession() {
        // Ends any session left by an earlier test, so it cannot change the route.
        UserSession.getInstance().end();
    }

    private static Intent launch() throws Exception {
        Robolectric.buildActivity(AppLaunchActivity.class).setup();
        Intent next = LaunchApp.nextStarted();
        assertNotNull("the launcher started no screen", next);
        return next;
    }

    private static void signIn(String name) throws Exception {
        UserSession.getInstance().start("me", "token");
        // The store write is blocked on, so the user record exists before the launcher reads it.
        UserStore.addUser(UserStore.fromJson(new JSONObject().put("id", "me").put("name", name).put("gender", "female")))
                .toBlocking().first();
    }

    @Test
    public void withoutSessionShowsTheLandingScreen() throws Exception {
        assertEquals(AuthorizeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void userWithoutNameGoesToTheProfilePageOfSignUp() throws Exception {
        signIn("");
        Intent next = launch();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        // An empty name sends the user to sign-up page 4, the page where AccountsTest enters the
        // name.
        assertEquals(4, next.getIntExtra("launch_page", -1));
    }

    @Test
    public void namedUserGoesToTheMainPageWithItsFeedAndChatTabs() throws Exception {
        signIn("Ann");
        Intent next = launch();
        assertEquals(MainActivity.getTutorialActivityClass().getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.getTutorialActivityClass().asSubclass(MainActivity.class), next)
                .setup().get();
        // Takes the intent the main screen starts during setup, if any, so it is not left queued
        // for a later read.
        LaunchApp.nextStarted();
        List<Class<?>> tabs = new ArrayList<>();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            tabs.add(fragment.getClass());
        }
        assertTrue(tabs.toString(), tabs.contains(FeedListFragment.class));
        assertTrue(tabs.toString(), tabs.contains(ChatThreadListFragment.class));
    }
}
