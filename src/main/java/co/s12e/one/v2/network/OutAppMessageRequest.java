package co.s12e.one.v2.network;

import co.s12e.one.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends a chat message to people outside the app by phone number (POST messages/outapp): a text,
 * or the description of a voice recording; the backend texts each number. ChatService queues it
 * for a TextSendEvent or an OutAppVoiceSendEvent. Each phones entry may hold several numbers
 * joined by ';' (AddressBookContact.getPhoneNumberCombinationString).
 */
public class OutAppMessageRequest extends BackendRequest {
    private final JSONObject body = new JSONObject();

    public OutAppMessageRequest(String text, JSONObject voice, String batchId, long expiration, String[] phones) {
        try {
            JSONArray numbers = new JSONArray();
            for (String entry : phones) {
                for (String number : entry.split(";")) {
                    if (number.trim().length() > 0) {
                        numbers.put(number.trim());
                    }
                }
            }
            body.put("phones", numbers).put("text", text).put("voice", voice).put("batch_id", batchId).put("expiration", expiration);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected String getPath() {
        return "messages/outapp";
    }

    @Override
    protected JSONObject getBody() {
        return body;
    }

    @Override
    protected void onSuccess(JSONObject response) {
        Logger.getInstance().info("chat", "out-app message sent to %s", body.optJSONArray("phones"));
    }
}
