/*
 * Splits the response's "entries" by each entry's "open" flag. Private entries are stored one at a
 * time as they are met. Open ones are gathered and handed to OpenCommentStore in one batch, tagged
 * with contentId. loaded turns true only after both steps finish without throwing.
 */
package co.s12e.one.v2.features.ContentDetail.requests;

import co.s12e.one.v2.model.CommentStore;
import co.s12e.one.v2.model.OpenCommentStore;
import co.s12e.one.v2.network.BackendRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the comments of a content (GET contents/<id>/comments) into the local stores: private
 * comments into CommentStore, open-discussion ones into OpenCommentStore. Run on a worker.
 */
public class LoadCommentsRequest extends BackendRequest {
    private final String contentId;
    /**
     * Stays false if onSuccess throws midway or is never called; no failure path sets it.
     */
    private boolean loaded;

    public LoadCommentsRequest(String contentId) {
        this.contentId = contentId;
    }

    @Override
    protected String getPath() {
        return "contents/" + contentId + "/comments";
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        JSONArray entries = response.getJSONArray("entries");
        JSONArray open = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            // optBoolean gives false when "open" is missing, so such entries are stored as private
            // comments.
            if (entry.optBoolean("open")) {
                open.put(entry);
            } else {
                CommentStore.add(entry, true).toBlocking().first();
            }
        }
        // With no open entries, OpenCommentStore is not called at all.
        if (open.length() > 0) {
            OpenCommentStore.addAllOrUpdate(new JSONObject().put("entries", open), contentId, false).toBlocking().first();
        }
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
