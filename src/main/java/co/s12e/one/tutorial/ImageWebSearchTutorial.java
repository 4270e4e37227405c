/*
 * Uses the base tutorial step logic unchanged, persisted under the image web search key.
 */
package co.s12e.one.tutorial;

public class ImageWebSearchTutorial extends BaseTutorial {
    ImageWebSearchTutorial() {
        super(TutorialController.TUTORIAL_KEY_IMAGE_WEB_SEARCH);
    }
}
