package co.s12e.one.activities.chat;

/**
 * Intent actions of the chat creation screens.
 */
public class ChatConstants {
    /** Opens the screen that writes the first message to the picked recipients. */
    public static final String ACTION_INPUT_CHAT = "co.s12e.one.action.INPUT_CHAT";
}
