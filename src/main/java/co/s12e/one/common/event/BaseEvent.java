package co.s12e.one.common.event;

/**
 * Base of the events posted on the event bus.
 */
public class BaseEvent {
}
