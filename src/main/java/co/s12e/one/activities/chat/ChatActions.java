package co.s12e.one.activities.chat;

/**
 * Intent actions ChatActivity is started with.
 */
public class ChatActions {
    /** Opens the chat with the contact in extra "contactId". */
    public static final String ACTION_OPEN_CHAT = "co.s12e.one.action.OPEN_CHAT";
    /** Opens the chat in extra "contactId" scrolled to the message in extra "messageId". */
    public static final String ACTION_SHOW_MESSAGE = "co.s12e.one.action.SHOW_MESSAGE";
    /** The action of a chat notification's screen: opens the chat, with the chat list below it. */
    public static final String ACTION_CHAT = ACTION_OPEN_CHAT;
}
