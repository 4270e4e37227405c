package co.s12e.one.tutorial.event;

import co.s12e.one.common.event.BaseEvent;

/**
 * Notification that the tutorial filter bar is complete
 */
public class MFSFilterTutorialHideEvent extends BaseEvent {
}
