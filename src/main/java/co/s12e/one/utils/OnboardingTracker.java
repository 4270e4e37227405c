package co.s12e.one.utils;

import co.s12e.one.core.config.PreferenceStore;

/**
 * Whether the new user has finished the onboarding (sent the first message of the wizard).
 */
public class OnboardingTracker {
    private static final String KEY_COMPLETED_AT = "onboarding_completed_at";
    private static final OnboardingTracker INSTANCE = new OnboardingTracker();

    public static OnboardingTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Records the end of the onboarding once, and reports it.
     */
    public void complete() {
        if (PreferenceStore.getInstance().getString(KEY_COMPLETED_AT, null) == null) {
            PreferenceStore.getInstance().putString(KEY_COMPLETED_AT, String.valueOf(System.currentTimeMillis()));
            Analytics.getInstance().track("onboarding.complete", null, true);
        }
    }
}
