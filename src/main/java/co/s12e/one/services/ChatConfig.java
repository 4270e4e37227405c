package co.s12e.one.services;

/**
 * Where and as whom ChatService connects: the chat server addresses, the chat token and the chat
 * app id the backend gave the signed-in user.
 */
public class ChatConfig {
    private final String[] serverAddresses;
    // a chosen server list that replaces the backend's (setServers), while useDefault is false
    private boolean useDefault = true;
    private String[] servers;
    private final String token;
    private final String appId;

    public ChatConfig(String[] serverAddresses, String token, String appId) {
        this.serverAddresses = serverAddresses;
        this.token = token;
        this.appId = appId;
    }

    public String[] getServerAddresses() {
        return !useDefault && servers != null && servers.length > 0 ? servers : serverAddresses;
    }

    public boolean isUseDefault() {
        return useDefault;
    }

    /** true: connect to the backend's servers; false: to the ones set by setServers. */
    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }

    public String[] getServers() {
        return servers;
    }

    public void setServers(String[] servers) {
        this.servers = servers;
    }

    public String getToken() {
        return token;
    }

    public String getAppId() {
        return appId;
    }
}
