package co.s12e.one.v2.events;

/**
 * The stored contacts changed. Posted on the bus.
 */
public class ContactsUpdatedEvent {
}
