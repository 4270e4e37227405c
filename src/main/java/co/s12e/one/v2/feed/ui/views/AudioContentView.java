package co.s12e.one.v2.feed.ui.views;

/**
 * A voice or audio content: its text (the transcript or caption).
 */
public class AudioContentView extends TextContentView {
    @Override
    protected String decorate(String text) {
        return "\uD83D\uDD0A " + text;
    }
}
