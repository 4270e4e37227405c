package co.s12e.one.v2.events;

/**
 * The friend recommendations were fetched again and stored. Posted on the bus.
 */
public class RecommendationsUpdatedEvent {
}
