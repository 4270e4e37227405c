package co.s12e.one.services;

import co.s12e.one.session.UserSession;
import co.s12e.one.v2.model.AppUser;
import co.s12e.one.v2.model.AppUserStore;

/**
 * Reads the chat config from the signed-in user's app user record.
 */
public class ChatConfigProvider {
    private static final ChatConfigProvider INSTANCE = new ChatConfigProvider();

    public static ChatConfigProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Null when no app user record of the signed-in user, or none with chat servers, is stored.
     */
    public ChatConfig getConfig() {
        AppUser appUser = AppUserStore.get().e().a();
        if (appUser == null || !UserSession.getInstance().isCurrentUser(appUser.id)
                || appUser.chatServers == null || appUser.chatServers.isEmpty()) {
            return null;
        }
        return new ChatConfig(appUser.chatServers.toArray(new String[appUser.chatServers.size()]),
                appUser.chatToken, appUser.chatApp);
    }
}
