package co.s12e.one.tutorial.event;

import co.s12e.one.common.event.BaseEvent;

/**
 * Notification that the tutorial USER_SUGGESTION is complete
 */
public class MFSSuggestionTutorialHideEvent extends BaseEvent {
}
