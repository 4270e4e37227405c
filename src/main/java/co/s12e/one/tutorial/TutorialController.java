/*
 * Holds one lazily created instance of each tutorial and exposes them through a shared controller
 * returned by getInstance. Building the controller first disables the first-message wizard and
 * then turns legacy boolean tutorial flags into step values. reset and disable apply one step
 * value to all nine tutorials, and each tutorial writes its new value to the preference store.
 */
package co.s12e.one.tutorial;

public class TutorialController {
    /**
     * These preference keys store each tutorial's step. Renaming one makes existing users start
     * that tutorial again at step 1, because a missing key defaults to STEP_1.
     */
    static final String TUTORIAL_KEY_FIRST_MESSAGE = "TUTORIAL__FIRST_MESSAGE";
    static final String TUTORIAL_KEY_PRIVATE_COMMENT = "TUTORIAL__PRIVATE_COMMENT";
    static final String TUTORIAL_KEY_GROUP_DISCUSSION = "TUTORIAL__GROUP_DISCUSSION";
    static final String TUTORIAL_KEY_IMAGE_WEB_SEARCH = "TUTORIAL__IMAGE_WEB_SEARCH";
    static final String TUTORIAL_KEY_MFS_SUGGESTION = "TUTORIAL__MFS_SUGGESTION";
    static final String TUTORIAL_KEY_MFS_FILTER_BAR = "TUTORIAL__MFS_FILTER_BAR";
    static final String TUTORIAL_KEY_AUTO_ERASE = "TUTORIAL__AUTO_ERASE";
    static final String TUTORIAL_KEY_LOCATION = "TUTORIAL__LOCATION";
    static final String TUTORIAL_KEY_LINK_SEARCH = "TUTORIAL__LINK_SEARCH";

    /**
     * This holder is static, so getInstance always hands out the same controller. The per-tutorial
     * holders below are instance fields created along with it.
     */
    private static Singleton<TutorialController> mInstance = new Singleton<TutorialController>(TutorialController.class);
    private Singleton<FirstMessageWizard> mFirstMessageWizard = new Singleton<FirstMessageWizard>(FirstMessageWizard.class);
    private Singleton<PrivateCommentTutorial> mPrivateCommentTutorial = new Singleton<PrivateCommentTutorial>(PrivateCommentTutorial.class);
    private Singleton<GroupDiscussionTutorial> mGroupDiscussionTutorial = new Singleton<GroupDiscussionTutorial>(GroupDiscussionTutorial.class);
    private Singleton<ImageWebSearchTutorial> mImageWebSearchTutorial = new Singleton<ImageWebSearchTutorial>(ImageWebSearchTutorial.class);
    private Singleton<MFSSuggestionTutorial> mMFSSuggestionTutorial = new Singleton<MFSSuggestionTutorial>(MFSSuggestionTutorial.class);
    private Singleton<MFSFilterTutorial> mMFSFilterTutorial = new Singleton<MFSFilterTutorial>(MFSFilterTutorial.class);
    private Singleton<AutoEraseTutorial> mAutoEraseTutorial = new Singleton<AutoEraseTutorial>(AutoEraseTutorial.class);
    private Singleton<LocationTutorial> mLocationTutorial = new Singleton<LocationTutorial>(LocationTutorial.class);
    private Singleton<LinkSearchTutorial> mLinkSearchTutorial = new Singleton<LinkSearchTutorial>(LinkSearchTutorial.class);

    public TutorialController() {
        init();
    }

    /**
     * The order matters. The wizard is set to STEP_MAX before migration, so its migrate call sees
     * it as disabled and returns without reading or removing the legacy flag. Because this runs on
     * every construction, a wizard reset by reset() is disabled again the next time a controller
     * is built.
     */
    private void init() {
        disableFirstMessageWizard();
        TutorialMigrationFromOldCode.migrateForUsersBefore201612(this);
    }

    /**
     * Each getter creates its tutorial through Singleton on the first call and returns that same
     * object afterward, so every caller shares one cached step.
     */
    public FirstMessageWizard getFirstMessageWizard() {
        return mFirstMessageWizard.get();
    }

    public PrivateCommentTutorial getPrivateCommentTutorial() {
        return mPrivateCommentTutorial.get();
    }

    public GroupDiscussionTutorial getGroupDiscussionTutorial() {
        return mGroupDiscussionTutorial.get();
    }

    public LocationTutorial getLocationTutorial() {
        return mLocationTutorial.get();
    }

    public ImageWebSearchTutorial getImageWebSearchTutorial() {
        return mImageWebSearchTutorial.get();
    }

    public MFSSuggestionTutorial getMFSSuggestionTutorial() {
        return mMFSSuggestionTutorial.get();
    }

    public MFSFilterTutorial getMFSFilterTutorial() {
        return mMFSFilterTutorial.get();
    }

    public AutoEraseTutorial getAutoEraseTutorial() {
        return mAutoEraseTutorial.get();
    }

    public LinkSearchTutorial getLinkSearchTutorial() {
        return mLinkSearchTutorial.get();
    }

    /**
     * This sets every tutorial to STEP_1, which makes each one enabled. The first-message wizard
     * stays there only until init runs again.
     */
    public void reset() {
        getFirstMessageWizard().reset();
        getPrivateCommentTutorial().reset();
        getGroupDiscussionTutorial().reset();
        getImageWebSearchTutorial().reset();
        getMFSSuggestionTutorial().reset();
        getMFSFilterTutorial().reset();
        getAutoEraseTutorial().reset();
        getLocationTutorial().reset();
        getLinkSearchTutorial().reset();
    }

    public void disableFirstMessageWizard() {
        // STEP_MAX is 9, which is at least the wizard's done step of 5 and is not 1, so every
        // isEnabled check returns false.
        getFirstMessageWizard().setStep(BaseTutorial.STEP_MAX);
    }

    /**
     * This marks all nine tutorials finished. Each write goes to the store right away, so the
     * change persists across restarts.
     */
    public void disable() {
        getFirstMessageWizard().setStep(BaseTutorial.STEP_MAX);
        getPrivateCommentTutorial().setStep(BaseTutorial.STEP_MAX);
        getGroupDiscussionTutorial().setStep(BaseTutorial.STEP_MAX);
        getImageWebSearchTutorial().setStep(BaseTutorial.STEP_MAX);
        getMFSSuggestionTutorial().setStep(BaseTutorial.STEP_MAX);
        getMFSFilterTutorial().setStep(BaseTutorial.STEP_MAX);
        getAutoEraseTutorial().setStep(BaseTutorial.STEP_MAX);
        getLocationTutorial().setStep(BaseTutorial.STEP_MAX);
        getLinkSearchTutorial().setStep(BaseTutorial.STEP_MAX);
    }

    public static TutorialController getInstance() {
        return mInstance.get();
    }

    /**
     * Generic class for singleton, created lazily through reflection.
     */
    static class Singleton<T> {
        /**
         * The class that get instantiates through its no-argument constructor.
         */
        private Class<T> mClazz;
        /**
         * This stays null until the first successful get.
         */
        private T mInstance;

        Singleton(Class<T> clazz) {
            this.mClazz = clazz;
        }

        /**
         * The method is synchronized, so concurrent first calls create only one object.
         * Class.newInstance needs a no-argument constructor reachable from this package, which the
         * tutorials' package-private and protected constructors provide.
         */
        synchronized T get() {
            // If creation fails, the assert fires only when assertions are enabled. Otherwise get
            // returns null and the next call tries again.
            if (this.mInstance == null) try {
                this.mInstance = this.mClazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                assert false : "InstantiationException for class " + this.mClazz.getName()
                        + ", errorMessage = " + e.getMessage();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                assert false : "IllegalAccessException for class " + this.mClazz.getName()
                        + ", errorMessage = " + e.getMessage();
            }

            return this.mInstance;
        }


    }
}
