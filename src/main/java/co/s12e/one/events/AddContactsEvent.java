package co.s12e.one.events;

/**
 * Asks the screen hosting the recipient picker to open AddContacts.
 */
public class AddContactsEvent {
}
