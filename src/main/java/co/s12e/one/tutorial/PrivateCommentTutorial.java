package co.s12e.one.tutorial;

/**
 * Uses only the base steps: shown while its stored step is 1.
 */
public class PrivateCommentTutorial extends BaseTutorial {
    /**
     * When we entering the Nth Tab, the tutorial tip will be shown.
     */
    public static final int SHOW_TIP_ON_TAB_N = 1;

    public PrivateCommentTutorial() {
        super(TutorialController.TUTORIAL_KEY_PRIVATE_COMMENT);
    }
}
