/*
 * Uses the base tutorial step logic unchanged, persisted under the location key.
 */
package co.s12e.one.tutorial;

public class LocationTutorial extends BaseTutorial {

    LocationTutorial() {
        super(TutorialController.TUTORIAL_KEY_LOCATION);
    }
}
