package co.s12e.one.v2.helpers.origin;

/**
 * Where a content was sent from: the main page's create flow or a chat thread.
 */
public enum SendOrigin {
    MAIN("main"),
    CHAT_THREAD("chat_thread");

    private final String value;

    SendOrigin(String value) {
        this.value = value;
    }

    public String stringValue() {
        return value;
    }
}
