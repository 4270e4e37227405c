package co.s12e.one.bus;

/**
 * The main page's create menu has been opened.
 */
public class CreateMenuOpenedEvent {
}
