package co.s12e.one.v2.events;

/**
 * A profile screen finished loading its user. Posted on the bus.
 */
public class ProfileLoadFinishedEvent {
}
