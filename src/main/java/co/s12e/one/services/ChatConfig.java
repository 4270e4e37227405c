package co.s12e.one.services;

/**
 * Where and as whom ChatService connects: the chat server addresses, the chat token and the chat
 * app id the backend gave the signed-in user.
 */
public class ChatConfig {
    private final String[] serverAddresses;
    private final String token;
    private final String appId;

    public ChatConfig(String[] serverAddresses, String token, String appId) {
        this.serverAddresses = serverAddresses;
        this.token = token;
        this.appId = appId;
    }

    public String[] getServerAddresses() {
        return serverAddresses;
    }

    public String getToken() {
        return token;
    }

    public String getAppId() {
        return appId;
    }
}
