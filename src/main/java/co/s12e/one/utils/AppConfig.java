package co.s12e.one.utils;

import co.s12e.one.core.config.PreferenceStore;

/**
 * Features switched on or off by settings (PreferenceStore), each with its default.
 */
public class AppConfig {
    /** Tell the chat partner when a screenshot of the chat is taken. */
    public static final Flag screenshotEnabled = new Flag("feature_screenshot_notice", false);
    /** Turn a chat text into a GIF (Guggy) with a long press on send. */
    public static final Flag guggyEnabled = new Flag("feature_guggy", true);

    /** Which set of intro pictures the older sign-up screens show. */
    public static final Flag introFlag = new Flag("feature_intro", false);

    public static class Flag {
        private final String key;
        private final boolean defaultValue;

        Flag(String key, boolean defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        public boolean getValue() {
            return PreferenceStore.getInstance().getBoolean(key, defaultValue);
        }
    }
}
