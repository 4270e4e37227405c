package co.s12e.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.s12e.one.core.config.PreferenceStore;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.features.Authorization.requests.SessionRequest;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import stubserver.StubServers;

/**
 * Base of the tests that run the app against the stub servers: they start before each test and the
 * app's API setting points at them; accounts are made on the backend as a phone would (code from
 * the outbox), and the app is signed in with a session answer through the app's own SessionRequest.
 */
public abstract class BackendTest {
    protected StubServers servers;

    @Before
    public void startServers() {
        servers = StubServers.start();
        // a fresh phone: the settings an earlier test left in the app's singletons go
        AppSettings.getInstance().getSharedPreferences().edit().clear().commit();
        PreferenceStore.getInstance().putString("api_url", servers.getBackendUrl());
        UserSession.getInstance().end();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Realm.deleteAll();
        realm.commitTransaction();
    }

    @After
    public void stopServers() {
        UserSession.getInstance().end();
        // the screens a test showed stay resumed: none of them is the app's current screen afterwards
        co.s12e.one.core.tracking.ActivityTracker tracker = co.s12e.one.core.tracking.ActivityTracker.getInstance();
        tracker.activityStopped(tracker.getCurrentActivity());
        servers.stop();
    }

    /** Calls the backend as the given session (null: none); fails unless it answers code 0. */
    protected JSONObject call(JSONObject session, String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(servers.getBackendUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (session != null) {
            connection.setRequestProperty("x-se-uid", session.getString("uid"));
            connection.setRequestProperty("x-se-token", session.getString("token"));
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(bytes);
        }
        JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
        assertEquals(path + ": " + answer, 0, answer.getInt("code"));
        return answer;
    }

    /** The last SMS code the phone network delivered to this phone. */
    protected String smsCode(String phone) throws Exception {
        JSONArray messages = call(null, "GET", "outbox?phone=" + phone.replace("+", "%2B"), null).getJSONArray("messages");
        return messages.getJSONObject(messages.length() - 1).getString("text").replaceAll("\\D", "");
    }

    /** Makes an account on the backend; returns its SESSION answer. */
    protected JSONObject createAccount(String phone, String userId, String name, String password) throws Exception {
        call(null, "POST", "account/phone/code", new JSONObject().put("phone", phone).put("via", "sms"));
        return call(null, "POST", "account/signup", new JSONObject().put("phone", phone).put("code", smsCode(phone))
                .put("userid", userId).put("password", password).put("name", name));
    }

    /** Signs the app in with a session answer, as the app's sign-in does. */
    protected static void signIn(JSONObject session) throws Exception {
        SessionRequest.startSession(session);
    }

    /** Starts an activity with the intent the app sent, and runs the main looper. */
    protected static <T extends Activity> T show(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until the condition holds (background work and servers answer meanwhile). */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    /** The row of a list whose view with this id is present, or null. */
    protected static View row(Activity activity, int listId, int childId) {
        return row(activity, listId, childId, "");
    }

    /** The row with a view of this id that shows this text, or null. */
    protected static View row(Activity activity, int listId, int childId, String text) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(childId) != null && texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts that show in the view tree, each followed by "|". */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
