package co.s12e.one.v2.feed.ui.views;

/**
 * A content of a kind the app has no view for: its text, as far as it has one.
 */
public class DefaultContentView extends TextContentView {
}
