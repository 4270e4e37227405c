package co.s12e.one.tutorial.event;

import co.s12e.one.common.event.BaseEvent;

/**
 * Notification that the tutorial "select user" step is complete
 */
public class CreateContentTutorialSelectUserStepCompleteEvent extends BaseEvent {
}
