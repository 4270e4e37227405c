package co.s12e.one.v2.events;

/**
 * An invitation (SMS or content) was accepted. Posted on the bus.
 */
public class InvitationAcceptedEvent {
}
