package co.s12e.one.v2.features.Authorization.requests;

import co.s12e.one.session.UserSession;
import co.s12e.one.v2.model.AppUserStore;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.model.UserStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A call answered by a new session (sign-in, Facebook sign-in, sign-up): the user is stored, the
 * session's token kept, and the chat settings stored as the app user record.
 */
public abstract class SessionRequest extends AuthRequest {
    protected SessionRequest(String result, String error) {
        super(result, error);
    }

    @Override
    protected void handle(JSONObject response) throws Exception {
        startSession(response);
    }

    /** Stores a SESSION answer {token,uid,user,chat_app,chat_token,chat_servers,...}. */
    public static void startSession(JSONObject session) throws Exception {
        String uid = session.getString("uid");
        User user = UserStore.fromJson(session.getJSONObject("user"));
        UserStore.addUser(user).toBlocking().first();
        UserSession.getInstance().start(uid, session.getString("token"));
        List<String> servers = new ArrayList<String>();
        JSONArray array = session.optJSONArray("chat_servers");
        for (int i = 0; array != null && i < array.length(); i++) {
            servers.add(array.getString(i));
        }
        AppUserStore.add(uid, session.getString("token"), session.optString("chat_app"),
                session.optString("chat_token"), servers, session.optLong("invited_times"),
                session.optLong("invites_sent_num")).toBlocking().first();
    }
}
