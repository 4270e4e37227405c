package co.s12e.one.v2.events;

/**
 * The address book was uploaded and the app users among its numbers are known. Posted on the bus.
 */
public class ContactsSyncedEvent {
}
