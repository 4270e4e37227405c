// Stand-in for the app's hosts, which can't be had: starts the chat server (ChatServer) and the
// backend API (BackendServer) together on free ports of 127.0.0.1, the backend handing the chat
// tokens it issues to the chat server.
package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class StubServers {
    private final ChatServer chat;
    private final BackendServer backend;

    private StubServers(ChatServer chat, BackendServer backend) {
        this.chat = chat;
        this.backend = backend;
    }

    public static StubServers start() {
        try {
            int chatPort;
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                chatPort = free.getLocalPort();
            }
            ChatServer chat = new ChatServer(chatPort);
            BackendServer backend = new BackendServer(0, chat);
            chat.start();
            backend.start();
            return new StubServers(chat, backend);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ChatServer getChat() {
        return chat;
    }

    public BackendServer getBackend() {
        return backend;
    }

    /** The backend's address, with a trailing "/". */
    public String getBackendUrl() {
        return backend.getBaseUrl();
    }

    public String getChatUrl() {
        return "http://127.0.0.1:" + chat.getPort();
    }

    public void stop() {
        backend.stop();
        chat.stop();
    }
}
