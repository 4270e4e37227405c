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
    }
}
