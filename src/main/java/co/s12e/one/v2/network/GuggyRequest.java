package co.s12e.one.v2.network;

import co.s12e.one.events.ChatMessageIdsEvent;
import co.s12e.one.managers.ChatMessageRepository;
import co.s12e.one.v2.model.ChatMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Fetches the GIF of a received Guggy chat message (its text) and keeps it with the message as
 * its guggyResult; then the message's id goes out in a ChatMessageIdsEvent so its row is redrawn.
 */
public class GuggyRequest extends BackendRequest {
    private final String text;
    private final String messageId;

    public GuggyRequest(String text, String messageId) {
        this.text = text;
        this.messageId = messageId;
    }

    @Override
    protected String getPath() {
        return "guggify";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        return ApiClient.getInstance().buildGuggyRequest(messageId, text);
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        ChatMessage message = ChatMessageRepository.getInstance().findById(messageId);
        if (message == null) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("reqId", response.optString("reqId", messageId));
        result.put("gif", response.optString("gif", null));
        result.put("mp4", response.optString("mp4", null));
        result.put("width", response.optDouble("width", 200));
        result.put("height", response.optDouble("height", 200));
        ChatMessage updated = message.cloneWithAttrUpdate(ChatMessage.AttrUpdate.ATTR_GUGGY_RESULT, result.toString());
        ChatMessageRepository.getInstance().update(updated.toMutable());
        EventBus.getDefault().post(new ChatMessageIdsEvent(Collections.singletonList(messageId)));
    }
}
