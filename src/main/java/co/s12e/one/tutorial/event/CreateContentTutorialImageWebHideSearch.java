/*
 * Event with no fields; subscribers act on its type alone.
 */
package co.s12e.one.tutorial.event;

import co.s12e.one.common.event.BaseEvent;

public class CreateContentTutorialImageWebHideSearch extends BaseEvent {
}
