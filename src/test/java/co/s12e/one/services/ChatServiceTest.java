/*
 * Runs the chat service in Robolectric against a local chat server on a free loopback port, signed
 * in as "me", while the test also connects its own sockets to see what the server forwards. setUp
 * empties Realm, starts the server with the two users' chat tokens, stores both users and the
 * app-user record with the server URL, and starts the session; the service is only built, so each
 * test calls create() and onStartCommand itself. The tests cover outgoing messages queued before
 * connecting, an incoming message that is stored, notified and acked, and a delete notice for a
 * message the app never stored. tearDown destroys the service, closes every test socket and stops
 * the server.
 */
package co.s12e.one.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import co.s12e.one.App;
import co.s12e.one.managers.ChatMessageRepository;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.dao.ChatMessageConverter;
import co.s12e.one.v2.data.RealmChatMessage;
import co.s12e.one.v2.model.AppUserStore;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.MutableChatMessage;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.model.UserStore;

import io.realm.Realm;
import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.ChatServer;

/** ChatService signed in as "me" against the chat server; the test also connects as "friend". */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {
    /**
     * Shared singleton, so the Realm wipe in setUp is what keeps one test's messages out of the
     * next.
     */
    private final ChatMessageRepository repository = ChatMessageRepository.getInstance();
    /**
     * Copy-on-write because sockets are added on the test thread and closed in tearDown; every
     * socket from connect is kept so none outlives its test.
     */
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    private ChatServer server;
    /**
     * Picked in setUp and used both for the server and for the URLs the service and the test
     * sockets connect to.
     */
    private int port;
    /**
     * Built in setUp but not created, so each test chooses when onCreate runs, for example after a
     * leftover message is saved.
     */
    private ServiceController<ChatService> controller;

    @Before
    public void setUp() throws Exception {
        App.getInstance().init(RuntimeEnvironment.getApplication());
        // Empties the default Realm inside a transaction so users, messages and app users from an
        // earlier test are gone.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Realm.deleteAll();
        realm.commitTransaction();
        realm.close();
        // Binding port 0 on loopback lets the OS pick a free port; the socket is closed at once so
        // ChatServer can bind that same port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        server = new ChatServer(port);
        // Each allow pairs a user id with the token the server accepts in the connection query,
        // matching the tokens connect and AppUserStore use.
        server.allow("me", "chat-me");
        server.allow("friend", "chat-friend");
        server.start();
        for (String id : new String[]{"me", "friend"}) {
            UserStore.addUser(new User(id, "u" + id, "Name " + id, "", "", User.Gender.Female, "", 0, 0, "", 0, 0, 0, 0)).toBlocking().first();
        }
        // Gives "me" the chat token "chat-me" and the local server as its only chat URL, which is
        // where the service connects.
        AppUserStore.add("me", "app-token", "chat-app", "chat-me", Collections.singletonList("http://127.0.0.1:" + port), 0, 0).toBlocking().first();
        UserSession.getInstance().start("me", "token");
        LocationProvider.getInstance().setLocation(1, 2);
        // Service not created yet; the tests call create() and onStartCommand.
        controller = Robolectric.buildService(ChatService.class);
    }

    @After
    public void tearDown() {
        // Destroying the service first lets its own connection close before the server stops.
        controller.destroy();
        for (Socket socket : sockets) {
            socket.close();
        }
        server.stop();
    }

    /** Connects as the user; every event payload it receives is added to the list as "event:json". */
    private Socket connect(String userId, String token, final List<String> received) {
        IO.Options options = new IO.Options();
        // forceNew gives each call its own connection, so a "me" socket opened here is separate
        // from the service's.
        options.forceNew = true;
        // The server reads the user id and token from the query string and checks them against its
        // allow list.
        options.query = "x-se-uid=" + userId + "&x-se-token=" + token;
        Socket socket = IO.socket(URI.create("http://127.0.0.1:" + port), options);
        // The event name is final so each listener can tag its payloads, e.g. "-message-:{...}",
        // and contains can match on either part.
        for (final String event : new String[]{"-login-", "-message-", "-pong-"}) {
            socket.on(event, args -> received.add(event + ":" + args[0]));
        }
        sockets.add(socket);
        socket.connect();
        return socket;
    }

    /**
     * Polls the condition, failing after ten seconds; between polls it runs pending main-looper
     * work, where the service's callbacks land, then sleeps 20 ms so socket threads can deliver.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Substring match over every entry, so a message body or id can be found inside the tagged
     * JSON payloads.
     */
    private static boolean contains(List<String> received, String text) {
        for (String item : received) {
            if (item.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Text message from the signed-in user to "friend"; the id is left to the service code
     * (prepareOutgoing or sendMessage).
     */
    private static MutableChatMessage text(String body) {
        MutableChatMessage message = new MutableChatMessage();
        message.inappReceiverId = "friend";
        message.type = ChatMessage.Type.Text;
        message.body = body;
        return message;
    }

    /**
     * Reads through the repository, so it throws if the id is not stored yet; it is only called
     * after the message has been saved.
     */
    private ChatMessage.State stateOf(String id) {
        return repository.findById(id).state;
    }

    /** The stored message with this id, also while it is being deleted (the repository leaves those out). */
    private static ChatMessage stored(String id) {
        // Queries Realm by id directly, so messages in the Deleting state are found too.
        return ChatMessageConverter.toChatMessage(Realm.getDefaultInstance().where(RealmChatMessage.class).equalTo("id", id).findFirst());
    }

    @Test
    public void failsLeftoversOnCreateAndSendsQueuedAndNewMessagesAfterLogin() throws Exception {
        // Stands for a message whose send was under way when the app last stopped: prepared and
        // saved before the service exists.
        MutableChatMessage leftover = text("left from last run");
        ChatService.prepareOutgoing(leftover);
        repository.save(leftover);

        // onCreate must find the saved leftover and mark it SendFailed rather than send it again.
        ChatService service = controller.create().get();
        assertEquals(ChatMessage.State.SendFailed, stateOf(leftover.id));

        // not connected yet: kept as pending
        MutableChatMessage queued = text("queued while offline");
        // With no connection the message is stored in the Sending state to go out later.
        service.sendMessage(queued);
        assertEquals(ChatMessage.State.Sending, stateOf(queued.id));

        List<String> friend = new CopyOnWriteArrayList<>();
        // friend connects before the service starts, so the server can forward the queued message
        // as soon as "me" logs in.
        connect("friend", "chat-friend", friend);
        // onStartCommand is what starts the connection; creating the service alone does not.
        service.onStartCommand(new Intent(), 0, 1);
        waitFor(service::isConnected);
        // A queued message counts as sent only once friend has received it and its stored state
        // has moved from Sending to Normal.
        waitFor(() -> contains(friend, "queued while offline") && stateOf(queued.id) == ChatMessage.State.Normal);

        MutableChatMessage hello = text("hello friend");
        service.sendMessage(hello);
        waitFor(() -> contains(friend, "hello friend") && stateOf(hello.id) == ChatMessage.State.Normal);
        // The sent message is given a creation time (above zero) once it has gone through.
        assertTrue(repository.findById(hello.id).createAt > 0);
        // No payload friend received carries the leftover's id, so SendFailed messages are not
        // resent after login.
        assertFalse(contains(friend, leftover.id));
    }

    @Test
    public void storesAnIncomingMessageAsUnreadAndAcksIt() throws Exception {
        ChatService service = controller.create().get();
        service.onStartCommand(new Intent(), 0, 1);
        waitFor(service::isConnected);

        List<String> friend = new CopyOnWriteArrayList<>();
        Socket friendSocket = connect("friend", "chat-friend", friend);
        // Waiting for -login- makes sure the server has friend's session before it forwards
        // friend's message.
        waitFor(() -> contains(friend, "-login-"));
        // Sends from friend to "me" with category 0, the message id "f1" and the body "hi me".
        friendSocket.emit("-message-", new JSONObject().put("msgid", "f1").put("receiver", "me")
                .put("category", 0).put("msgbody", "hi me").put("timestamp", 0));

        waitFor(() -> repository.findById("f1") != null);
        ChatMessage received = repository.findById("f1");
        assertEquals(ChatMessage.State.Unread, received.state);
        // An incoming message is filed under the sender's conversation, so contextId is "friend".
        assertEquals("friend", received.contextId);
        assertEquals("hi me", received.body);
        NotificationManager notifications = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for the one incoming message.
        waitFor(() -> shadowOf(notifications).size() == 1);

        // acked: the server keeps nothing for a later connection of "me" (its -pong- comes after any kept message)
        List<String> again = new CopyOnWriteArrayList<>();
        Socket me = connect("me", "chat-me", again);
        waitFor(() -> contains(again, "-login-"));
        // -ping- is answered with -pong- after any kept messages, so once -pong- arrives the
        // absence of "hi me" is final.
        me.emit("-ping-", new JSONObject());
        waitFor(() -> contains(again, "-pong-"));
        assertFalse(contains(again, "hi me"));
    }

    @Test
    public void aDeleteNoticeForAnUnknownMessageStoresItsPlaceholderInTheSendersConversation() throws Exception {
        ChatService service = controller.create().get();
        service.onStartCommand(new Intent(), 0, 1);
        waitFor(service::isConnected);

        List<String> friend = new CopyOnWriteArrayList<>();
        Socket friendSocket = connect("friend", "chat-friend", friend);
        waitFor(() -> contains(friend, "-login-"));
        // Category 2 with a body naming message "gone", an id no message stored here has.
        friendSocket.emit("-message-", new JSONObject().put("msgid", "d1").put("receiver", "me")
                .put("category", 2).put("msgbody", "{\"messageId\":\"gone\"}").put("timestamp", 0));

        // stored, not the repository, because the placeholder is in the Deleting state and the
        // repository leaves those out.
        waitFor(() -> stored("gone") != null);
        ChatMessage placeholder = stored("gone");
        assertEquals("friend", placeholder.contextId);
        assertEquals(ChatMessage.State.Deleting, placeholder.state);
    }
}
