package co.s12e.one.v2.features.ContentDetail.requests;

import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.network.BackendRequest;

import org.json.JSONObject;

/**
 * Leaves the open discussion of a content (contents/<id>/leave): the content is no longer the
 * user's, so its local copy goes (ContentRemovedEvent from the store).
 */
public class LeaveGroupRequest extends BackendRequest {
    private final String discussionId;

    public LeaveGroupRequest(String discussionId) {
        this.discussionId = discussionId;
    }

    @Override
    protected String getPath() {
        return "contents/" + discussionId + "/leave";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject();
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        ContentStore.remove(discussionId).toBlocking().first();
    }
}
