package co.s12e.one.v2.event;

/**
 * Something the user sent (an invitation, a message) could not be sent.
 */
public class SendFailedEvent {
}
