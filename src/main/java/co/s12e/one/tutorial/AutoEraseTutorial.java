/*
 * Uses the base tutorial step logic unchanged and persists its step under the auto-erase key.
 */
package co.s12e.one.tutorial;

public class AutoEraseTutorial extends BaseTutorial {
    AutoEraseTutorial() {
        super(TutorialController.TUTORIAL_KEY_AUTO_ERASE);
    }
}
