package co.s12e.one.events;

import co.s12e.one.v2.model.MutableChatMessage;

import org.json.JSONObject;

import java.util.List;

/**
 * A voice recording (VoiceRecorder's JSON: "file", "duration") to upload and send as the given
 * stored in-app voice messages.
 */
public class VoiceSendEvent {
    public final JSONObject voice;
    public final List<MutableChatMessage> messages;

    public VoiceSendEvent(JSONObject voice, List<MutableChatMessage> messages) {
        this.voice = voice;
        this.messages = messages;
    }
}
