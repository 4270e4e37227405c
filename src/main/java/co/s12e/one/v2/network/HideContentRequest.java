package co.s12e.one.v2.network;

import co.s12e.one.v2.model.ContentStore;

import org.json.JSONObject;

/**
 * Hides a received content from the user's feed (contents/<id>/hide), then drops it locally
 * (ContentRemovedEvent from the store).
 */
public class HideContentRequest extends BackendRequest {
    private final String contentId;

    public HideContentRequest(String contentId) {
        this.contentId = contentId;
    }

    @Override
    protected String getPath() {
        return "contents/" + contentId + "/hide";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject();
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        ContentStore.remove(contentId).toBlocking().first();
    }
}
