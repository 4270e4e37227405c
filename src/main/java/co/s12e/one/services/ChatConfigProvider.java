package co.s12e.one.services;

import android.text.TextUtils;

import co.s12e.one.core.config.PreferenceStore;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.model.AppUser;
import co.s12e.one.v2.model.AppUserStore;

/**
 * Reads the chat config from the signed-in user's app user record.
 */
public class ChatConfigProvider {
    private static final ChatConfigProvider INSTANCE = new ChatConfigProvider();
    // the chat servers chosen instead of the backend's, joined by ';'
    private static final String KEY_SERVER_OVERRIDE = "chat_server_override";

    public static ChatConfigProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Null when no app user record of the signed-in user, or none with chat servers, is stored.
     */
    public ChatConfig getConfig() {
        AppUser appUser = AppUserStore.get().toBlocking().first();
        if (appUser == null || !UserSession.getInstance().isCurrentUser(appUser.id)
                || appUser.chatServers == null || appUser.chatServers.isEmpty()) {
            return null;
        }
        ChatConfig config = new ChatConfig(appUser.chatServers.toArray(new String[appUser.chatServers.size()]),
                appUser.chatToken, appUser.chatApp);
        String override = PreferenceStore.getInstance().getString(KEY_SERVER_OVERRIDE, null);
        if (override != null) {
            config.setServers(override.split(";"));
            config.setUseDefault(false);
        }
        return config;
    }

    /**
     * Keeps the config's choice of servers: the backend's (useDefault) or its own list.
     */
    public void saveConfig(ChatConfig config) {
        if (config.isUseDefault() || config.getServers() == null || config.getServers().length == 0) {
            PreferenceStore.getInstance().remove(KEY_SERVER_OVERRIDE);
        } else {
            PreferenceStore.getInstance().putString(KEY_SERVER_OVERRIDE, TextUtils.join(";", config.getServers()));
        }
    }
}
