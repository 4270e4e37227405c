package co.s12e.one.events;

/**
 * A text to send to people outside the app, by phone number. batchId groups the messages of one
 * multi-recipient send (null for one); expiration is in ms (0 = none).
 */
public class TextSendEvent {
    public final String text;
    public final String batchId;
    public final long expiration;
    public final String[] phones;

    public TextSendEvent(String text, String batchId, long expiration, String... phones) {
        this.text = text;
        this.batchId = batchId;
        this.expiration = expiration;
        this.phones = phones;
    }
}
