package co.s12e.one.activities.chat;

/**
 * Posted when the open chat page should react to a refresh of the screen (a screenshot was taken).
 */
public class ChatRefreshEvent {
}
