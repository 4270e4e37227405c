package co.s12e.one.v2.events;

/**
 * An invitation to the app was sent to a phone number (an SMS invitation). Posted on the bus.
 */
public class InvitationSentEvent {
    public final String phoneNumber;

    public InvitationSentEvent(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
