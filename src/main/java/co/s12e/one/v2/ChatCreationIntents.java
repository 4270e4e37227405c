package co.s12e.one.v2;

/**
 * Intent actions of the chat creation flow.
 */
public class ChatCreationIntents {
    /** Opens the recipient picker of a new chat, or forwards a content to picked recipients. */
    public static final String ACTION_CREATE_CHAT = "co.s12e.one.action.CREATE_CHAT";
}
