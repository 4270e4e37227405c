/*
 * Gives each store test an emptied Realm, cleared preferences, a session for "me" and an EventBus
 * subscriber that records every posted event. get blocks on a store's Observable, and the static
 * builders make users, contacts, chat messages and lists of ids for assertions. setUpStore runs
 * before every test, and tearDownStore unregisters the recorder so the bus does not keep each
 * test's instance.
 */
package co.s12e.one.v2.model;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.session.UserSession;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/** An empty store and the signed-in user "me" for each test; events posted are recorded. */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {
    public static class Events {
        public final List<Object> posted = new ArrayList<>();
        /**
         * EventBus finds handlers by the onEvent name; because the parameter type is Object, this
         * one receives every event posted.
         */
        public void onEvent(Object event) { posted.add(event); }
        @SuppressWarnings("unchecked")
        <T> T find(Class<T> type) {
            // Returns the first recorded event that is an instance of type, subclasses included,
            // or null when none was posted.
            for (Object e : posted) if (type.isInstance(e)) return (T) e;
            return null;
        }
    }

    final Events events = new Events();

    @Before
    public void setUpStore() {
        // The app is initialised with the Robolectric application before any Realm, settings or
        // session call below.
        App.getInstance().init(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Deleting inside the transaction empties every table, so no data from an earlier test is
        // left.
        Realm.deleteAll();
        realm.commitTransaction();
        // commit() writes synchronously, so the preferences are already empty when the test
        // starts.
        AppSettings.getInstance().getSharedPreferences().edit().clear().commit();
        UserSession.getInstance().start("me", "token");
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDownStore() {
        EventBus.getDefault().unregister(events);
    }

    /**
     * Waits for the first emission. An Observable that completes without emitting throws
     * NoSuchElementException, and an error is rethrown on the test thread.
     */
    static <T> T get(Observable<T> result) {
        return result.toBlocking().first();
    }

    static User user(String id, String name, String phone) {
        // The second argument is the id with a leading "u"; for example, user("me", ...) passes
        // "ume".
        return new User(id, "u" + id, name, phone, "", User.Gender.Female, "", 0, 0, "", 0, 0, 0, 0);
    }

    /** Stores the user and makes them an app contact. */
    static void contact(String id, String name, String phone) {
        get(UserStore.addUser(user(id, name, phone)));
        get(ContactStore.insertAppContact(id, name));
    }

    static MutableChatMessage message(String id, String contextId, String senderId, ChatMessage.State state, long at) {
        // at fills both time arguments, and the body is "text " plus the id, for example "text
        // m1".
        return new MutableChatMessage(id, contextId, null, senderId, null, null, null, state, ChatMessage.Type.Text,
                ChatMessage.TYPE_UNKNOWN, at, at, 0, "text " + id, false, null, null);
    }

    static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object o : items) {
            // Anything that is not a message, content or friend request is cast to ChatThread, so
            // an item of any other type throws ClassCastException.
            ids.add(o instanceof ChatMessage ? ((ChatMessage) o).id : o instanceof Content ? ((Content) o).id
                    : o instanceof FriendRequest ? ((FriendRequest) o).id : ((ChatThread) o).id);
        }
        return ids;
    }
}
