package co.s12e.one.v2.events;

/**
 * An invitation (SMS or content) was declined. Posted on the bus.
 */
public class InvitationDeclinedEvent {
}
