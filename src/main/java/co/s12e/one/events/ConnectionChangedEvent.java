package co.s12e.one.events;

/**
 * Posted when the chat socket goes offline or comes back (App.isSocketOffline tells which).
 */
public class ConnectionChangedEvent {
}
