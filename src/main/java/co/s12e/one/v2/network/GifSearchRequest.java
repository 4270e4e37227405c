package co.s12e.one.v2.network;

import android.net.Uri;
import android.text.TextUtils;

import co.s12e.one.v2.model.GiphyGifSearchResult;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * GIF search (GiphyService's gifs/search, or gifs/trending without a query): one page of GIFs.
 * The answer goes to the callback on the request queue's worker.
 */
public class GifSearchRequest extends BackendRequest {

    public interface Callback {
        void onResult(GiphyGifSearchResult result);

        void onError(int code, String message);
    }

    private final String query;
    private final int offset;
    private final int limit;
    private final Callback callback;

    /** A null or empty query asks for the trending GIFs. */
    public GifSearchRequest(String query, int offset, int limit, Callback callback) {
        this.query = query;
        this.offset = offset;
        this.limit = limit;
        this.callback = callback;
    }

    @Override
    protected String getPath() {
        if (TextUtils.isEmpty(query)) {
            return "v1/gifs/trending?offset=" + offset + "&limit=" + limit;
        }
        return "v1/gifs/search?q=" + Uri.encode(query) + "&offset=" + offset + "&limit=" + limit;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        callback.onResult(new Gson().fromJson(response.toString(), GiphyGifSearchResult.class));
    }

    @Override
    protected void onFailure(int code, String message) {
        super.onFailure(code, message);
        callback.onError(code, message);
    }
}
