package co.s12e.one.v2.network;

import co.s12e.one.v2.feed.ui.items.events.ContentEditEvent;
import co.s12e.one.v2.feed.ui.items.events.ContentVoteEvent;
import co.s12e.one.v2.model.ContentStore;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Votes on a poll (contents/<id>/vote): answer 0 = no, 1 = yes for a one-option poll, else 1..n
 * for option 1..n. The server's copy with the new counts replaces the local one, then
 * ContentVoteEvent and ContentEditEvent go out.
 */
public class VoteContentRequest extends BackendRequest {
    private final String contentId;
    private final int answer;

    public VoteContentRequest(String contentId, int answer) {
        this.contentId = contentId;
        this.answer = answer;
    }

    @Override
    protected String getPath() {
        return "contents/" + contentId + "/vote";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("answer", answer);
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        JSONObject content = response.optJSONObject("content");
        if (content != null) {
            ContentStore.contentCreateSucceed(contentId, content).toBlocking().first();
        }
        EventBus.getDefault().post(new ContentVoteEvent(contentId, answer));
        EventBus.getDefault().post(new ContentEditEvent(contentId));
    }
}
