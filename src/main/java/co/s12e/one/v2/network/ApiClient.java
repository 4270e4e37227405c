/*
 * Wraps the backend's guggify call as an RxJava Observable. On each subscription, the GuggyService
 * from getService builds a GuggyCall from the body and runs it synchronously on the subscribing
 * thread. GuggyCall is a BackendRequest that fills result from a code-0 answer or fills error from
 * a failure. The Observable then either emits result and completes, or errors with an IOException
 * carrying that text. buildGuggyRequest produces the body this service expects.
 */
package co.s12e.one.v2.network;

import co.s12e.one.common.GuggyData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;

/**
 * The Guggy GIF service of the backend: turns a sentence into a GIF ("guggify").
 */
public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    private final GuggyService service = new GuggyService() {
        @Override
        public Observable<GuggyData> getGuggyData(final Object body) {
            return Observable.create(new Observable.OnSubscribe<GuggyData>() {
                @Override
                public void call(Subscriber<? super GuggyData> subscriber) {
                    // The body must be a JSONObject, such as the one buildGuggyRequest returns;
                    // any other type fails the cast.
                    GuggyCall call = new GuggyCall((JSONObject) body);
                    call.execute();
                    // A null result means onFailure ran, including when onSuccess threw before
                    // assigning result, so error then holds "code message".
                    if (call.result != null) {
                        subscriber.onNext(call.result);
                        subscriber.onCompleted();
                    } else {
                        subscriber.onError(new IOException("guggify failed: " + call.error));
                    }
                }
            });
        }
    };

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** The Guggy service; a call runs on the thread that subscribes. */
    public GuggyService getService() {
        return service;
    }

    /** The body of a Guggy call: the request id and the sentence to illustrate. */
    public JSONObject buildGuggyRequest(String requestId, String text) {
        JSONObject body = new JSONObject();
        try {
            body.put("reqId", requestId);
            body.put("sentence", text);
        } catch (JSONException e) {
            // Rethrows as unchecked so callers do not have to catch JSONException.
            throw new IllegalStateException(e);
        }
        return body;
    }

    private static class GuggyCall extends BackendRequest {
        private final JSONObject body;
        GuggyData result;
        String error;

        GuggyCall(JSONObject body) {
            this.body = body;
        }

        @Override
        protected String getPath() {
            return "guggify";
        }

        @Override
        protected JSONObject getBody() {
            return body;
        }

        @Override
        protected void onSuccess(JSONObject response) {
            GuggyData data = new GuggyData();
            data.reqId = response.optString("reqId", null);
            data.gif = response.optString("gif", null);
            data.mp4 = response.optString("mp4", null);
            // Width and height fall back to 200 when the answer lacks them or they are not
            // numeric.
            data.width = (float) response.optDouble("width", 200);
            data.height = (float) response.optDouble("height", 200);
            result = data;
        }

        @Override
        protected void onFailure(int code, String message) {
            // The superclass logs the failure first, then the code and message are kept for the
            // IOException text.
            super.onFailure(code, message);
            error = code + " " + message;
        }
    }
}
