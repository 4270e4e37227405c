package co.s12e.one.v2.feed.ui.views;

/**
 * A video content: its cover picture and text.
 */
public class VideoContentView extends ImageContentView {
    @Override
    protected String decorate(String text) {
        return "\u25B6 " + text;
    }
}
