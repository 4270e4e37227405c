package co.s12e.one.v2.feed.ui.views;

/**
 * A file content: its name or text.
 */
public class FileContentView extends TextContentView {
    @Override
    protected String decorate(String text) {
        return "\uD83D\uDCCE " + text;
    }
}
