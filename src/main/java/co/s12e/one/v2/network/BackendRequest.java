package co.s12e.one.v2.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.s12e.one.core.config.AppConfigHolder;
import co.s12e.one.logging.Logger;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.features.Setting.LogoutTipActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A call to the backend API: a JSON body (or none, for a GET) sent to a path under the API base
 * URL with the session's user id and token. The answer is {"code":0,...} on success, otherwise a
 * code and a message. Run by the request queue on its worker.
 * A signed-in call also carries the device's last known place (x-se-location: "lat,lng").
 */
public abstract class BackendRequest {
    /** The refused session the sign-out tip was opened for (main thread only). */
    private static String tippedToken;

    /** The path under the API base URL, e.g. "auth/signin". */
    protected abstract String getPath();

    /** The JSON body to POST, or null to GET. */
    protected JSONObject getBody() throws Exception {
        return null;
    }

    /** Called with the answer when its code is 0; posts the result event. */
    protected abstract void onSuccess(JSONObject response) throws Exception;

    /** Called with the answer's code and message, or -1 when the call itself failed. */
    protected void onFailure(int code, String message) {
        Logger.getInstance().warn("request", "%s failed: %d %s", getPath(), code, message);
    }

    public final void execute() {
        JSONObject response;
        try {
            response = call();
        } catch (Exception e) {
            onFailure(-1, e.getMessage());
            return;
        }
        int code = response.optInt("code", -1);
        final String token = UserSession.getInstance().getToken();
        if (code == 2 && !TextUtils.isEmpty(token)) {
            // the backend no longer takes the session: the user is told once and signed out there
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!token.equals(tippedToken)) {
                        tippedToken = token;
                        LogoutTipActivity.launch();
                    }
                }
            });
        }
        if (code != 0) {
            onFailure(code, response.optString("message"));
            return;
        }
        try {
            onSuccess(response);
        } catch (Exception e) {
            onFailure(-1, e.getMessage());
        }
    }

    private JSONObject call() throws Exception {
        JSONObject body = getBody();
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfigHolder.getInstance().getApiUrl() + getPath()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        String userId = UserSession.getInstance().getUserId();
        String token = UserSession.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            connection.setRequestProperty("x-se-uid", userId);
            connection.setRequestProperty("x-se-token", token);
            if (LocationProvider.getInstance().hasLocation()) {
                connection.setRequestProperty("x-se-location", LocationProvider.getInstance().getLocation());
            }
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
