// Stand-in for the app's chat server, which can't be had: a small socket.io server on 127.0.0.1
// (netty-socketio) speaking ChatService's protocol. A client connects with the query parameters
// x-se-uid and x-se-token; a token the server was told of is answered with "-login-". "-message-"
// is stamped with the server time, acked to the sender with "-recv-" and relayed to the receiver,
// or kept until the receiver connects; the receiver's "-recv-" acks drop it. "-ping-" gets "-pong-".
package stubserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatServer {
    private final SocketIOServer server;
    private final int port;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, List<SocketIOClient>> clients = new HashMap<>();
    private final Map<String, LinkedHashMap<String, Map<String, Object>>> undelivered = new HashMap<>();

    public ChatServer(int port) {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                login(client);
            }
        });
        server.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                synchronized (ChatServer.this) {
                    List<SocketIOClient> list = clients.get(userOf(client));
                    if (list != null) {
                        list.remove(client);
                    }
                }
            }
        });
        server.addEventListener("-message-", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map message, AckRequest ack) {
                relay(client, message);
            }
        });
        server.addEventListener("-recv-", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map acks, AckRequest ack) {
                acknowledge(userOf(client), (List<?>) acks.get("msgids"));
            }
        });
        server.addEventListener("-ping-", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                client.sendEvent("-pong-", new HashMap<String, Object>());
            }
        });
    }

    public int getPort() {
        return port;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop();
    }

    /** Lets the user connect with this token; the backend calls this when it issues a token. */
    public void allow(String userId, String token) {
        tokens.put(userId, token);
    }

    private static String userOf(SocketIOClient client) {
        return client.getHandshakeData().getSingleUrlParam("x-se-uid");
    }

    private synchronized void login(SocketIOClient client) {
        String userId = userOf(client);
        String token = client.getHandshakeData().getSingleUrlParam("x-se-token");
        if (userId == null || token == null || !token.equals(tokens.get(userId))) {
            client.disconnect();
            return;
        }
        List<SocketIOClient> list = clients.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            clients.put(userId, list);
        }
        list.add(client);
        Map<String, Object> login = new HashMap<>();
        login.put("uid", userId);
        client.sendEvent("-login-", login);
        LinkedHashMap<String, Map<String, Object>> waiting = undelivered.get(userId);
        if (waiting != null) {
            for (Map<String, Object> message : waiting.values()) {
                client.sendEvent("-message-", message);
            }
        }
    }

    private synchronized void relay(SocketIOClient from, Map<String, Object> message) {
        Object id = message.get("msgid");
        Object receiver = message.get("receiver");
        if (id == null || receiver == null) {
            return;
        }
        long timestamp = System.currentTimeMillis();
        Map<String, Object> stamped = new LinkedHashMap<>(message);
        stamped.put("sender", userOf(from));
        stamped.put("timestamp", timestamp);
        stamped.remove("action");

        Map<String, Object> recv = new HashMap<>();
        recv.put("msgid", id);
        recv.put("timestamp", timestamp);
        from.sendEvent("-recv-", recv);

        LinkedHashMap<String, Map<String, Object>> waiting = undelivered.get(receiver.toString());
        if (waiting == null) {
            waiting = new LinkedHashMap<>();
            undelivered.put(receiver.toString(), waiting);
        }
        waiting.put(id.toString(), stamped);
        List<SocketIOClient> list = clients.get(receiver.toString());
        if (list != null) {
            for (SocketIOClient client : list) {
                client.sendEvent("-message-", stamped);
            }
        }
    }

    private synchronized void acknowledge(String userId, List<?> ids) {
        LinkedHashMap<String, Map<String, Object>> waiting = undelivered.get(userId);
        if (waiting != null && ids != null) {
            for (Object id : ids) {
                waiting.remove(String.valueOf(id));
            }
        }
    }
}
