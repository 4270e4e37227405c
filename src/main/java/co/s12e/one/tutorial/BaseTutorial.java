/*
 * Tracks one tutorial's progress as an integer step saved in the preference store under a
 * per-tutorial key. The step is read from the store on first access and cached, and every change
 * is written back at once. Subclasses pass their key and may redefine what counts as enabled.
 */
package co.s12e.one.tutorial;

import android.text.TextUtils;

import co.s12e.one.core.config.PreferenceStore;

public class BaseTutorial {
    public static final int STEP_0 = 0; // Not loaded from the store yet.
    public static final int STEP_1 = 1; // The first step.
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;
    public static final int STEP_4 = 4;
    public static final int STEP_5 = 5;
    public static final int STEP_6 = 6;
    public static final int STEP_7 = 7;
    public static final int STEP_8 = 8;
    public static final int STEP_MAX = 9; // the last Step
    private PreferenceStore mKVConfigProvider = PreferenceStore.getInstance();
    private int mStep = STEP_0;
    private final String mStoreKey;

    public BaseTutorial(String storeKey) {
        assert !TextUtils.isEmpty(storeKey) : "The Tutorial key must not be empty!";

        this.mStoreKey = storeKey;
    }

    /**
     * Only exactly step 1 counts as enabled, so a single completeStep or any jump to STEP_MAX
     * hides the tutorial.
     */
    public boolean isEnabled() {
        return getStep() == 1;
    }

    protected synchronized int getStep() {
        if (mStep == STEP_0) {
            // A key that was never stored defaults to STEP_1, so a new tutorial starts enabled.
            mStep = mKVConfigProvider.getInt(this.mStoreKey, STEP_1);
        }

        return mStep;
    }

    protected synchronized void setStep(int step) {
        mStep = step;
        mKVConfigProvider.putInt(this.mStoreKey, mStep);
    }

    public synchronized void completeStep() {
        setStep((getStep() + 1));
    }

    public synchronized void ignoreSteps(int steps) {
        setStep((getStep() + steps));
    }

    public synchronized void reset() {
        setStep(STEP_1);
    }
}
