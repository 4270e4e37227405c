// Stand-in for the Facebook SDK's com.facebook.GraphRequest: a /me request answers, on the main
// thread, with the profile of the local Facebook identity (LocalFacebookIdentity), limited to
// the "fields" parameter when one is set; a post to "me/feed" is added to the identity's feed
// (LocalFacebookIdentity.getFeed()). Without a token a request fails.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private final String postPath;
    private final Callback postCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
        this.postPath = null;
        this.postCallback = null;
    }

    private GraphRequest(AccessToken token, String graphPath, Callback callback) {
        this.token = token;
        this.callback = null;
        this.postPath = graphPath;
        this.postCallback = callback;
    }

    public static GraphRequest newPostRequest(AccessToken token, String graphPath, JSONObject graphObject, Callback callback) {
        GraphRequest request = new GraphRequest(token, graphPath, callback);
        if (graphObject != null) {
            for (Iterator<String> keys = graphObject.keys(); keys.hasNext(); ) {
                String key = keys.next();
                request.parameters.putString(key, graphObject.optString(key));
            }
        }
        return request;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (postCallback != null) {
                    GraphResponse response = post();
                    if (postCallback != null) {
                        postCallback.onCompleted(response);
                    }
                    return;
                }
                JSONObject me = token == null ? null : me();
                callback.onCompleted(me, new GraphResponse(me, me == null ? new FacebookRequestError("no access token") : null));
            }
        });
    }

    private GraphResponse post() {
        if (token == null) {
            return new GraphResponse(null, new FacebookRequestError("no access token"));
        }
        // Any path other than me/feed fails here, whereas the Graph API would accept posts to
        // other edges.
        if (!"me/feed".equals(postPath)) {
            return new GraphResponse(null, new FacebookRequestError("unknown path " + postPath));
        }
        JSONObject entry = new JSONObject();
        try {
            for (String key : parameters.keySet()) {
                entry.put(key, parameters.get(key));
            }
            // The post id is made locally as the user id, an underscore and the feed's new size:
            // the third post of user 100000000000001 gets 100000000000001_3.
            entry.put("id", LocalFacebookIdentity.getUserId() + "_" + (LocalFacebookIdentity.getFeed().size() + 1));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        LocalFacebookIdentity.getFeed().add(entry);
        return new GraphResponse(entry, null);
    }

    private JSONObject me() {
        JSONObject profile = LocalFacebookIdentity.profile();
        if (profile == null) {
            return null;
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        // With no fields parameter the whole stored profile comes back, whereas the Graph API
        // returns only id and name by default.
        if (fields == null) {
            return profile;
        }
        JSONObject result = new JSONObject();
        try {
            for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                String key = keys.next();
                for (String field : fields.split(",")) {
                    if (field.trim().equals(key)) {
                        result.put(key, profile.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
