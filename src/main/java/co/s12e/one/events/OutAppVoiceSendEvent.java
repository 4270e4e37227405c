package co.s12e.one.events;

import org.json.JSONObject;

/**
 * A voice recording (VoiceRecorder's JSON: "file", "duration") to send to people outside the app,
 * by phone number. batchId and expiration as in TextSendEvent.
 */
public class OutAppVoiceSendEvent {
    public final JSONObject voice;
    public final String batchId;
    public final long expiration;
    public final String[] phones;

    public OutAppVoiceSendEvent(JSONObject voice, String batchId, long expiration, String... phones) {
        this.voice = voice;
        this.batchId = batchId;
        this.expiration = expiration;
        this.phones = phones;
    }
}
