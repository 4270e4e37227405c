package co.s12e.one.v2.features.ContentDetail.requests;

import co.s12e.one.v2.events.ContentRefreshEvent;
import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.network.BackendRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Mutes or unmutes the open discussion of a content for the user (contents/<id>/mute); then the
 * content is fetched again so its stored copy has the new state (ContentRefreshEvent).
 */
public class MuteCommentsRequest extends BackendRequest {
    private final String discussionId;
    private final boolean mute;

    public MuteCommentsRequest(String discussionId, boolean mute) {
        this.discussionId = discussionId;
        this.mute = mute;
    }

    @Override
    protected String getPath() {
        return "contents/" + discussionId + "/mute";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("mute", mute);
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        new FetchContentRequest(discussionId).execute();
    }

    /** GET contents/<id>: the server's copy replaces the stored one. */
    static class FetchContentRequest extends BackendRequest {
        private final String contentId;

        FetchContentRequest(String contentId) {
            this.contentId = contentId;
        }

        @Override
        protected String getPath() {
            return "contents/" + contentId;
        }

        @Override
        protected void onSuccess(JSONObject response) throws Exception {
            ContentStore.contentCreateSucceed(contentId, response.getJSONObject("content")).toBlocking().first();
            EventBus.getDefault().post(new ContentRefreshEvent(contentId));
        }
    }
}
