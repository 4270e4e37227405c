/*
 * Uses the base tutorial step logic unchanged, persisted under the group discussion key.
 */
package co.s12e.one.tutorial;

public class GroupDiscussionTutorial extends BaseTutorial {
    public GroupDiscussionTutorial() {
        super(TutorialController.TUTORIAL_KEY_GROUP_DISCUSSION);
    }
}
