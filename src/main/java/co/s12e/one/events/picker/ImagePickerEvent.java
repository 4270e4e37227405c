package co.s12e.one.events.picker;

/**
 * Posted on the event bus when something in the image picker changed; carries nothing.
 */
public class ImagePickerEvent {
}
