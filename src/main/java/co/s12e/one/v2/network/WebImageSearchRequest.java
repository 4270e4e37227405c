/*
 * Turns the query, offset and count into the request path, parses a successful JSON answer with
 * Gson into a BingImageSearchResult for the callback, and on failure runs the base class's
 * handling before passing the code and message to the callback.
 */
package co.s12e.one.v2.network;

import android.net.Uri;

import co.s12e.one.v2.model.BingImageSearchResult;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Web image search (BingService's images/search): one page of pictures found for a query.
 * The answer goes to the callback on the request queue's worker.
 */
public class WebImageSearchRequest extends BackendRequest {

    public interface Callback {
        void onResult(BingImageSearchResult result);

        void onError(int code, String message);
    }

    private final String query;
    private final int offset;
    private final int count;
    private final Callback callback;

    public WebImageSearchRequest(String query, int offset, int count, Callback callback) {
        this.query = query;
        this.offset = offset;
        this.count = count;
        this.callback = callback;
    }

    @Override
    protected String getPath() {
        // A null query is sent as an empty q, and Uri.encode escapes spaces, so "red car" at
        // offset 20 with count 10 gives q=red%20car&offset=20&count=10.
        return "bing/v5.0/images/search?q=" + Uri.encode(query == null ? "" : query) + "&offset=" + offset + "&count=" + count;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        callback.onResult(new Gson().fromJson(response.toString(), BingImageSearchResult.class));
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        callback.onError(code, message);
    }
}
