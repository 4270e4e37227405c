package co.s12e.one.callbacks;

/**
 * A start-up milestone: 0 launch init done, 1 recommendations shown, 2 a message sent or
 * received, 65535 the chat service created.
 */
public class InitCallback {
    public final int code;

    public InitCallback(int code) {
        this.code = code;
    }
}
