package co.s12e.one.v2.events;

/**
 * A profile screen started loading: the host shows the message in a progress dialog until
 * ProfileLoadFinishedEvent. Posted on the bus.
 */
public class ProfileIdEvent {
    private final String message;

    public ProfileIdEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
