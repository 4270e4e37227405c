/*
 * Runs a four-step first-message wizard on the shared step value: click create (1), select user
 * (2), input chat message (3) and congratulation (4). Callers move it forward with
 * setSelectUserStep, completeStep and complete.
 */
package co.s12e.one.tutorial;

public class FirstMessageWizard extends BaseTutorial {
    /**
     * STEP_MAX - 4 = 5, and the other step constants count down from it, giving steps 2, 3 and 4.
     */
    private static final int STEP_DONE = STEP_MAX - 4;
    // start from STEP_1
    public static final int USER_INDEX_FOR_STEP_2_USER_SELECTION = 1;
    private static final int STEP_1_CLICK_CREATE_BUTTON = STEP_1;
    private static final int STEP_2_SELECT_USER = STEP_DONE - 3;
    private static final int STEP_3_INPUT_CHAT_MESSAGE = STEP_DONE - 2;
    private static final int STEP_4_CONGRATULATION = STEP_DONE - 1;

    protected FirstMessageWizard() {
        super(TutorialController.TUTORIAL_KEY_FIRST_MESSAGE);
    }

    @Override
    public boolean isEnabled() {
        // The wizard stays enabled for steps 1 through 4; STEP_MAX (9) disables it.
        return getStep() < STEP_DONE;
    }

    public boolean isStepClickCreateButton() {
        int step = getStep();

        // This is true for steps 1 through 3, so the create-button check still holds during user
        // selection and message input.
        return step <= STEP_3_INPUT_CHAT_MESSAGE && step >= STEP_1_CLICK_CREATE_BUTTON;
    }

    public synchronized void complete() {
        setStep(STEP_4_CONGRATULATION);
    }

    //step 2

    public boolean isStepSelectUser() {
        return getStep() == STEP_2_SELECT_USER;
    }

    public void setSelectUserStep() {
        setStep(STEP_2_SELECT_USER);
    }

    //step 3

    public boolean isStepInputChatMessage() {
        return getStep() == STEP_3_INPUT_CHAT_MESSAGE;
    }

    //step 4

    public boolean isStepCongratulation() {
        return getStep() == STEP_4_CONGRATULATION;
    }
}
