package co.s12e.one;

/**
 * Styleable attribute arrays of the app's custom views.
 */
public final class AppResources {
    private AppResources() {
    }

    public static final class Styleable {
        private Styleable() {
        }

        /** Index 0: the "hint" string. */
        public static final int[] AuthorizeButton = R.styleable.AuthorizeButton;

        /** Index 0: the unselected icon, 1: the selected icon, 2: the default text. */
        public static final int[] MFSFilterBtn = R.styleable.MFSFilterBtn;
    }
}
