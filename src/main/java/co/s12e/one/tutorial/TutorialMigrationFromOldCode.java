package co.s12e.one.tutorial;

import co.s12e.one.core.config.PreferenceStore;

class TutorialMigrationFromOldCode {
    // TUTORIAL__FIRST_MESSAGE                  tutorialCreateMenu
    // TUTORIAL__PRIVATE_COMMENT                n/a
    // TUTORIAL__GROUP_DISCUSSION               n/a
    // TUTORIAL__IMAGE_WEB_SEARCH               tutorialWebSearch
    // TUTORIAL__MFS_SUGGESTION                 tutorialSuggestion
    // TUTORIAL__MFS_FILTER_BAR                 n/a
    // TUTORIAL__AUTO_ERASE                     tutorialAutoErased
    // TUTORIAL__LOCATION                       tutorialLocation
    // TUTORIAL__LINK_SEARCH                    tutorialLinkSearch

    /**
     * Migrate the tutorial for users before 2016.12 from old code.
     * If the old flag was cleared, the tutorial will not be displayed and the old flag is removed.
     */
    static void migrate(BaseTutorial tutorial, String oldTutorialKey) {
        // A tutorial already past step 1, such as the disabled wizard, keeps its old flag
        // untouched.
        if (!tutorial.isEnabled()) return;

        PreferenceStore pref = PreferenceStore.getInstance();

        // A missing old flag reads as true, so only a stored false disables the tutorial. Removing
        // the flag makes later runs no-ops.
        if (!pref.getBoolean(oldTutorialKey, true)) {
            tutorial.setStep(BaseTutorial.STEP_MAX);
            pref.remove(oldTutorialKey);
        }
    }

    /**
     * Migrate the tutorials for users before 2016.12 from old code.
     */
    static void migrateForUsersBefore201612(TutorialController controller) {
        // Runs on every controller construction. The three tutorials without an old key are not
        // listed.
        migrate(controller.getAutoEraseTutorial(), "tutorialAutoErased");
        migrate(controller.getFirstMessageWizard(), "tutorialCreateMenu");
        migrate(controller.getLocationTutorial(), "tutorialLocation");
        migrate(controller.getImageWebSearchTutorial(), "tutorialWebSearch");
        migrate(controller.getMFSSuggestionTutorial(), "tutorialSuggestion");
        migrate(controller.getLinkSearchTutorial(), "tutorialLinkSearch");
    }
}
