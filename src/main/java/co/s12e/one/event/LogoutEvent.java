package co.s12e.one.event;

/**
 * The user was signed out: open screens go back to the authorization screen. Posted on the bus.
 */
public class LogoutEvent {
}
