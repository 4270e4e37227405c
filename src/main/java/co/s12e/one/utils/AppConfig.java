package co.s12e.one.utils;

import co.s12e.one.App;
import co.s12e.one.R;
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

    /** The line under the number the older sign-up screen asks to confirm. */
    public static final Text confirmMessage = new Text("sign_up_confirm_message", R.string.p02_confirm_message);
    /** The Facebook button of the older sign-up dialog. */
    public static final Social FACEBOOK = new Social("facebook_button_text", R.string.t_facebook);

    public static class Text {
        private final String key;
        private final int defaultRes;

        Text(String key, int defaultRes) {
            this.key = key;
            this.defaultRes = defaultRes;
        }

        public String get() {
            return PreferenceStore.getInstance().getString(key, App.getContext().getString(defaultRes));
        }
    }

    public static class Social extends Text {
        Social(String key, int defaultRes) {
            super(key, defaultRes);
        }

        public String getButtonText() {
            return get();
        }
    }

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
