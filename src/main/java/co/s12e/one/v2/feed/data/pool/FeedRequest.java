package co.s12e.one.v2.feed.data.pool;

import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.network.BackendRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches one page of the contents sent to or by the user (GET contents, newest first) and saves
 * them in the content store; total and the number fetched tell whether more exist.
 */
public class FeedRequest extends BackendRequest {
    private final int offset;
    private final int count;
    private boolean succeeded;
    private int fetched;
    private int total;

    public FeedRequest(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    @Override
    protected String getPath() {
        return "contents?offset=" + offset + "&count=" + count;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        JSONArray contents = response.optJSONArray("contents");
        if (contents == null) {
            contents = new JSONArray();
        }
        ContentStore.saveFromServer(contents).toBlocking().first();
        fetched = contents.length();
        total = response.optInt("total", offset + fetched);
        succeeded = true;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    /** Whether the backend has contents beyond this page. */
    public boolean hasMore() {
        return succeeded && offset + fetched < total;
    }
}
