package co.s12e.one.v2.feed.ui.views;

/**
 * An event content: its text.
 */
public class EventContentView extends TextContentView {
    @Override
    protected String decorate(String text) {
        return "\uD83D\uDCC5 " + text;
    }
}
