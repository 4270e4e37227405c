package co.s12e.one.v2.features.MainPage;

/**
 * Intent actions and extras understood by the main page (MainActivity). Callers use two names
 * for three of the extras; each pair is one extra with one value.
 */
public final class MainPageExtras {
    public static final String ACTION_LAUNCH = "co.s12e.one.main.LAUNCH";
    public static final String ACTION_OPEN = "co.s12e.one.main.OPEN";
    public static final String ACTION_OPEN_CHAT = "co.s12e.one.main.OPEN_CHAT";

    /** Open on the chat list. */
    public static final String EXTRA_SHOW_CHATS = "show_chats";
    public static final String EXTRA_SHOW_CHAT_LIST = EXTRA_SHOW_CHATS;
    /** Open on the feed (optionally with "postId" on top). */
    public static final String EXTRA_SHOW_FEED = "show_feed";
    public static final String EXTRA_OPEN_FEED = EXTRA_SHOW_FEED;
    /** Open the chat with the extra "contactId". */
    public static final String EXTRA_OPEN_CHAT = "open_chat";
    public static final String EXTRA_FROM_NEW_CHAT = EXTRA_OPEN_CHAT;
    /** A content failed to send (set by the notification center). */
    public static final String EXTRA_SEND_FAILED = "send_failed";
    /** The first-message tutorial has just finished. */
    public static final String EXTRA_TUTORIAL_FINISHED = "tutorial_finished";

    private MainPageExtras() {
    }
}
