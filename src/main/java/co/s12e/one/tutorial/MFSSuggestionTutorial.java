/*
 * Uses the base tutorial step logic unchanged, persisted under the suggestion key.
 */
package co.s12e.one.tutorial;

public class MFSSuggestionTutorial extends BaseTutorial {
    public MFSSuggestionTutorial() {
        super(TutorialController.TUTORIAL_KEY_MFS_SUGGESTION);
    }
}
