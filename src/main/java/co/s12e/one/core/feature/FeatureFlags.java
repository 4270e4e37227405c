package co.s12e.one.core.feature;

import co.s12e.one.core.config.PreferenceStore;

/**
 * The build's feature switch for end users: when enabled (PreferenceStore "release_mode"), the
 * developer entries of the settings (logs, debug) are hidden. Off by default.
 */
public class FeatureFlags {
    private FeatureFlags() {
    }

    public static boolean isEnabled() {
        return PreferenceStore.getInstance().getBoolean("release_mode", false);
    }
}
