/*
 * Uses the base tutorial step logic unchanged, persisted under the link search key.
 */
package co.s12e.one.tutorial;

public class LinkSearchTutorial extends BaseTutorial {

    LinkSearchTutorial() {
        super(TutorialController.TUTORIAL_KEY_LINK_SEARCH);
    }
}
