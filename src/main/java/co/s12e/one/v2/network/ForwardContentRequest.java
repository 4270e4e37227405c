/*
 * Posts a forward of an existing content to contents/<id>/forward, with recipients built by
 * SendContentJob.recipients from the app-contact ids and address-book contact ids. On a code-0
 * answer, it replaces the local copy with the returned content only if that content is still
 * stored. It then posts a ContentEditEvent for the id either way.
 */
package co.s12e.one.v2.network;

import co.s12e.one.v2.features.ContentCreation.SendContentJob;
import co.s12e.one.v2.feed.ui.items.events.ContentEditEvent;
import co.s12e.one.v2.model.ContentStore;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.List;

/**
 * Forwards a content to more recipients (contents/<id>/forward): app users by id, address-book
 * contacts by phone number. The server's copy (with the new recipients) is stored.
 */
public class ForwardContentRequest extends BackendRequest {
    private final String contentId;
    private final List<String> appContactIds;
    private final List<String> addressBookContactIds;

    public ForwardContentRequest(String contentId, List<String> appContactIds, List<String> addressBookContactIds) {
        this.contentId = contentId;
        this.appContactIds = appContactIds;
        this.addressBookContactIds = addressBookContactIds;
    }

    @Override
    protected String getPath() {
        return "contents/" + contentId + "/forward";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return new JSONObject().put("recipients", SendContentJob.recipients(appContactIds, addressBookContactIds));
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        JSONObject content = response.optJSONObject("content");
        // Skips storing when the answer carries no content or the content is no longer in the
        // local store. The lookup blocks the calling worker until the store answers.
        if (content != null && ContentStore.getContent(contentId).toBlocking().first() != null) {
            ContentStore.contentCreateSucceed(contentId, content).toBlocking().first();
        }
        EventBus.getDefault().post(new ContentEditEvent(contentId));
    }
}
