/*
 * Keeps one Socket.IO connection per service instance to a chat server and moves chat messages
 * between it and the message repository. connect() takes the next configured address in turn and
 * attaches listeners. The "-login-" event marks the connection usable, starts a 10-second ping
 * loop and resends pending messages. Outgoing messages are filled in by prepareOutgoing, stored,
 * and emitted as "-message-" JSON while connected. Incoming "-message-" payloads are parsed,
 * acknowledged with "-recv-" when connected, and sent by type to the store, notification sync or
 * deletion, while server "-recv-" payloads confirm sent messages.
 */
package co.s12e.one.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.ChatSessionHelper;
import co.s12e.one.callbacks.InitCallback;
import co.s12e.one.notifications.ChatEventTracker;
import co.s12e.one.notifications.ContactManager;
import co.s12e.one.managers.ChatMessageRepository;
import co.s12e.one.logging.Logger;
import co.s12e.one.events.ChatMessageIdsEvent;
import co.s12e.one.events.OutAppVoiceSendEvent;
import co.s12e.one.events.TextSendEvent;
import co.s12e.one.events.VoiceSendEvent;
import co.s12e.one.events.ConnectionChangedEvent;
import co.s12e.one.provider.IdGenerator;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.receiver.ChatMessageNotificationUpdateReceiver;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.DeviceUtils;
import co.s12e.one.utils.ImageUploader;
import co.s12e.one.utils.MessageBodyDecoder;
import co.s12e.one.utils.VoicePlayer;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.ChatMessageSendFailureInfo;
import co.s12e.one.v2.model.MutableChatMessage;
import co.s12e.one.v2.network.OutAppMessageRequest;
import co.s12e.one.v2.util.ArgsFormatter;

import de.greenrobot.event.EventBus;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.client.SocketIOException;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatService extends Service {
    /**
     * Returned from onBind, so clients bound in the same process can call getService() and reach
     * this instance directly.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * service; the ping loop runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Written by connect(), the socket listeners and the logout handler; onStartCommand reads it
     * so it does not open a second connection while one is live or opening.
     */
    private ConnectionState connectionState = ConnectionState.Disconnected;
    private Socket socket;
    /**
     * Grows on every connect attempt and is reduced modulo the address count in nextServerAddress,
     * so successive attempts rotate through the servers.
     */
    private int serverIndex = 0;
    /**
     * Built lazily by startPing and kept, so removeCallbacks in startPing and stopPing finds the
     * same Runnable instance.
     */
    private Runnable pingTask;


    protected static String getCurrentUserId() {
        return App.getInstance().getUserId();
    }

    protected static ChatMessageRepository getMessageStore() {
        return ChatMessageRepository.getInstance();
    }

    /**
     * Fills the sender side of an outgoing message in place. An existing id is kept so a retried
     * message keeps its identity, and a new id is drawn only when it is empty. The conversation
     * (contextId) is the in-app receiver, and the state stays Sending until handleFeedback sets it
     * to Normal.
     */
    public static void prepareOutgoing(MutableChatMessage message) {
        // attach sender if not exist
        if (TextUtils.isEmpty(message.id)) {
            message.id = IdGenerator.getInstance().nextId();
        }
        message.senderId = getCurrentUserId();
        message.contextId = message.inappReceiverId;

        message.state = ChatMessage.State.Sending;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        String action = intent.getAction();

        // connect() closes any existing socket first, so it runs here only when the service is
        // neither connected nor connecting, to avoid tearing down a live or opening socket.
        if (!isConnected() && !isConnecting()) {
            Logger.getInstance().info("SOCKET.IO", "startConnection 2");
            connect();
        }

        // "stop_once_received" does nothing beyond the connection check above. "send_messages"
        // resends pending messages at once; while offline that only stores them again (see
        // sendChatMessage).
        if (!"stop_once_received".equals(action)) {
            if ("send_messages".equals(action)) {
                resendPendingMessages();
            }
        }

        // Stop the service after 15 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // stopSelfResult stops the service only if startId is still the latest start, so
                // each new start gives the service another 15 seconds; a bound client also keeps
                // it alive.
                stopSelfResult(startId);
            }
        }, 15 * 1000);

        // If the process is killed, the system does not recreate the service until another start
        // arrives.
        return START_NOT_STICKY;
    }

    private ChatConfig getServerConfig() {
        return ChatConfigProvider.getInstance().getConfig();
    }

    /**
     * Example: with three addresses, successive calls return servers[0], servers[1], servers[2],
     * then servers[0] again.
     */
    protected String nextServerAddress() {
        String[] servers = getServerConfig().getServerAddresses();

        String server = servers[serverIndex % servers.length];
        serverIndex++;

        return server;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Mark all existing messages as failed.
        List<ChatMessage> messages = getMessageStore().getPendingMessages();
        // A new service instance has no socket yet, so messages the store still reports as pending
        // are each stored as SendFailed and reported to the failure tracker.
        if (messages != null) {
            for (ChatMessage message : messages) {
                MutableChatMessage failedMessage = message.toMutable();
                failedMessage.state = ChatMessage.State.SendFailed;

                ChatEventTracker.getInstance().trackSendFailure(new ChatMessageSendFailureInfo(failedMessage.id, failedMessage.senderId,
                        failedMessage.contextId, failedMessage.type));
                // Saved one at a time, each wrapped in a one-element array.
                getMessageStore().saveAll(new MutableChatMessage[]{failedMessage});

                // Only text and voice failures are counted in analytics; other types are still
                // stored as failed and tracked above.
                if (failedMessage.type == ChatMessage.Type.Text ||
                        failedMessage.type == ChatMessage.Type.Voice) {
                    HashMap<String, String> eventPrams = new HashMap<String, String>();
                    eventPrams.put("message_type", ChatMessage.getTypeString(message.type));
                    Analytics.getInstance().track("message.send.send_fail", eventPrams, false);
                }
            }
        }

        AppSettings.getInstance().onChatServiceStarted();

        // in-app voice messages are handed over as a VoiceSendEvent (see onEvent)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        App.getInstance().getInitMonitor().report(new InitCallback(65535));
    }

    @Override
    public void onDestroy() {
        Logger.getInstance().info(ChatService.class.getSimpleName(), "onDestroy");
        super.onDestroy();
        // Unregistering first stops events reaching a service being torn down. Closing the socket
        // and removing the queued ping then leaves the handler with no pending task that refers to
        // this instance.
        EventBus.getDefault().unregister(this);
        disconnect();
        stopPing();
    }

    /**
     * Uploads the recording of a VoiceSendEvent into the backend's store on the job queue, then
     * sends its stored voice messages, each with the upload's "url", "duration" and "size" as
     * body; the conversation hears of each as of a text sent. When the upload fails they are stored
     * as failed and not sent.
     */
    public void onEvent(final VoiceSendEvent event) {
        // The upload returns its URL synchronously, so the work runs on the request queue's
        // executor rather than on the thread that posted the event.
        App.getInstance().getRequestQueue().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = ImageUploader.upload(event.voice.optString("file"));
                    // One body string is shared by every message of the event, because they all
                    // carry the same recording.
                    JSONObject body = new JSONObject().put("url", url)
                            .put("duration", event.voice.optLong("duration")).put("size", event.voice.optLong("size"));
                    for (MutableChatMessage message : event.messages) {
                        // The URL is checked per message so that each one is stored as failed and
                        // announced with its own ChatMessageIdsEvent, letting listeners reload it.
                        if (url == null) {
                            // not uploaded: kept as a message that could not be sent
                            message.state = ChatMessage.State.SendFailed;
                            getMessageStore().save(message);
                            EventBus.getDefault().post(new ChatMessageIdsEvent(Collections.singletonList(message.id)));
                            continue;
                        }
                        message.body = body.toString();
                        // sendMessage assigns id and sender before the message is emitted or
                        // stored.
                        sendMessage(message);
                    }
                } catch (JSONException e) {
                    Logger.getInstance().warn(ChatService.class.getSimpleName(), "voice not sent: %s", e.getMessage());
                }
            }
        });
    }

    /** Out-of-app texts and voice messages go to the backend through the job queue. */
    public void onEvent(TextSendEvent event) {
        // Only the text is passed here and the voice is null; the voice handler below passes the
        // reverse.
        App.getInstance().getRequestQueue().enqueue(new OutAppMessageRequest(event.text, null, event.batchId, event.expiration, event.phones));
    }

    public void onEvent(OutAppVoiceSendEvent event) {
        App.getInstance().getRequestQueue().enqueue(new OutAppMessageRequest(null, event.voice, event.batchId, event.expiration, event.phones));
    }

    /** Sign-out: the account's socket closes, so the next account's start connects as that one. */
    public void onEvent(co.s12e.one.event.LogoutEvent event) {
        // disconnect() removes the listeners before closing, so the socket's own "disconnect"
        // listener does not fire; the state is therefore reset here.
        disconnect();
        stopPing();
        connectionState = ConnectionState.Disconnected;
    }

    /**
     * off() runs before close() so late events from the old socket cannot change connectionState
     * or restart pings. The socket field is not cleared and connectionState is not changed here;
     * callers handle that.
     */
    public void disconnect() {
        Logger.getInstance().info(ChatService.class.getSimpleName(), "disconnect");

        if (socket != null) {
            socket.off();
            socket.close();
        }
    }

    /**
     * prepareOutgoing must come first, so the message has an id and sender before it is serialized
     * and stored. The list posted afterwards holds only this message's id, which lets listeners
     * reload that one message.
     */
    public void sendMessage(MutableChatMessage message) {
        prepareOutgoing(message);
        sendChatMessage(message);

        List<String> participants = new ArrayList<String>();
        participants.add(message.id);
        EventBus.getDefault().post(new ChatMessageIdsEvent(participants));
    }

    /**
     * Resends stored messages as they are, without prepareOutgoing, so ids and senders from the
     * first attempt are kept. Called after "-login-" and for the "send_messages" action.
     */
    protected void resendPendingMessages() {
        List<ChatMessage> messages = getMessageStore().getPendingMessages();
        if (messages != null) {
            for (ChatMessage message : messages) {
                sendChatMessage(message.toMutable());
            }
        }
    }

    public boolean isConnected() {
        return connectionState == ConnectionState.Connected;
    }

    public boolean isConnecting() {
        return connectionState == ConnectionState.Connecting;
    }

    public void connect() {
        // Without a config or a known location it returns before touching any state, so
        // connectionState keeps its previous value.
        ChatConfig config = getServerConfig();
        if (config == null) {
            return;
        }

        if (!LocationProvider.getInstance().hasLocation()) {
            return;
        }

        // The old socket is closed and stripped of listeners before the replacement is built, so
        // two sockets never feed this service at once.
        if (socket != null) {
            disconnect();
        }

        connectionState = ConnectionState.Connecting;
        try {
            IO.Options options = new IO.Options();
            // 10-second connect timeout. reconnectionAttempts 0 stops the client from retrying by
            // itself, so a new attempt comes from a later connect() call, which moves on to the
            // next address.
            options.timeout = 10000L;
            options.reconnectionAttempts = 0;
            // forceNew with multiplex off gives this socket its own manager instead of a cached
            // one shared by address, so closing it affects no other socket.
            options.forceNew = true;
            options.multiplex = false;

            String address = nextServerAddress();
            Logger.getInstance().info(ChatService.class.getSimpleName(), "startConnection address:" + address);

            // Language, token, app id and user id travel as query parameters of the handshake URL;
            // the config is read again for each field.
            StringBuffer query = new StringBuffer();
            query.append("Lang=" + DeviceUtils.getLanguage());
            query.append("&x-se-token=" + getServerConfig().getToken());
            query.append("&x-se-app=" + getServerConfig().getAppId());
            query.append("&x-se-uid=" + App.getInstance().getUserId());
            query.append("&x-se-client=12200");

            options.query = query.toString();
            // IO.socket only builds the socket. Nothing is sent until socket.connect() at the end,
            // after every listener is attached, so no early event is missed.
            socket = IO.socket(address, options);
        } catch (URISyntaxException e) {
            Logger.getInstance().error(ChatService.class.getSimpleName(), "startConnection URISyntaxException:" + e.getMessage());
            connectionState = ConnectionState.Disconnected;
            return;
        }

        // A transport connect does not set Connected; that waits for "-login-". The app-wide
        // offline flag is flipped and ConnectionChangedEvent posted only when the flag actually
        // changes, so listeners get one event per transition.
        socket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.getInstance().info(ChatService.class.getSimpleName(), "EVENT_CONNECT args:" + ArgsFormatter.format(args));
                if (App.getInstance().isSocketOffline()) {
                    App.getInstance().setSocketOffline(false);
                    EventBus.getDefault().post(new ConnectionChangedEvent());
                }
            }
        });
        // Mirror of the connect handler: the offline flag is set and the event posted only on the
        // change from online.
        socket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.getInstance().info(ChatService.class.getSimpleName(), "EVENT_CONNECT_ERROR args:" + ArgsFormatter.format(args));
                if (!App.getInstance().isSocketOffline()) {
                    App.getInstance().setSocketOffline(true);
                    EventBus.getDefault().post(new ConnectionChangedEvent());
                }
            }
        });
        socket.on("connect_timeout", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.getInstance().info(ChatService.class.getSimpleName(), "EVENT_CONNECT_TIMEOUT args:" + ArgsFormatter.format(args));
            }
        });
        // Pings stop here, since the ping task would otherwise keep emitting on a dead socket.
        socket.on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.getInstance().info(ChatService.class.getSimpleName(), "EVENT_DISCONNECT args:" + ArgsFormatter.format(args));
                connectionState = ConnectionState.Disconnected;
                stopPing();
            }
        });
        // Marking the state Connecting keeps onStartCommand from starting a parallel connection
        // during a retry.
        socket.on("reconnect_attempt", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.getInstance().info(ChatService.class.getSimpleName(), "EVENT_RECONNECT_ATTEMPT args:" + ArgsFormatter.format(args));
                connectionState = ConnectionState.Connecting;
            }
        });
        socket.on("reconnect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.getInstance().info(ChatService.class.getSimpleName(), "EVENT_RECONNECT_ERROR args:" + ArgsFormatter.format(args));
                connectionState = ConnectionState.Connecting;

                // The underlying cause is unwrapped: the message of the cause's cause is logged
                // when present, otherwise the cause's own message.
                if (args != null && args.length > 0 && args[0] instanceof SocketIOException) {
                    SocketIOException socketException = (SocketIOException) args[0];
                    Throwable throwable = socketException.getCause();
                    if (throwable != null) {
                        Throwable reason = throwable.getCause();
                        String message = throwable.getMessage();
                        if (reason != null) {
                            message = reason.getMessage();
                        }

                        Logger.getInstance().info(ChatService.class.getSimpleName(), "SOCKET: %s", message);
                    }
                }

                // Asks the repository to check for failed sends after 30 seconds (30 * 1000 ms).
                ChatMessageRepository.getInstance().scheduleFailureCheck(30 * 1000);
            }
        });
        socket.on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.getInstance().debug(ChatService.class.getSimpleName(), "EVENT_ERROR args: %s", ArgsFormatter.format(args));
                // Like reconnect errors, a socket error leaves the state at Connecting rather than
                // Disconnected, which keeps onStartCommand from calling connect().
                connectionState = ConnectionState.Connecting;
            }
        });

        // "-recv-" from the server confirms messages this client sent; handleFeedback stores their
        // server timestamps.
        socket.on("-recv-", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.getInstance().debug(ChatService.class.getSimpleName(), "E_RECEIVE args: %s", ArgsFormatter.format(args));
                handleReceive(args);
            }
        });
        socket.on("-pong-", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.getInstance().debug(ChatService.class.getSimpleName(), "E_PONG args: %s", ArgsFormatter.format(args));
            }
        });
        // "-message-" carries incoming chat messages, which are parsed, acknowledged and
        // dispatched by handleMessageJson.
        socket.on("-message-", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Logger.getInstance().debug(ChatService.class.getSimpleName(), "E_MESSAGE args: %s", ArgsFormatter.format(args));
                handleMessage(args);
            }
        });
        socket.on("-login-", new Emitter.Listener() {

            @Override
            public void call(Object... args) {
                Logger.getInstance().warn(ChatService.class.getSimpleName(), "E_LOGIN args:" + ArgsFormatter.format(args));
                // The connection counts as usable only from here. The state must be Connected
                // before resendPendingMessages, because sendChatMessage emits only when
                // isConnected() is true.
                connectionState = ConnectionState.Connected;
                startPing();
                resendPendingMessages();
            }
        });
        socket.connect();
    }

    /**
     * One self-reposting task is created lazily. removeCallbacks before posting means repeated
     * logins restart a single loop instead of stacking two. The first ping goes out 10 s after
     * login and then every 10 s.
     */
    private void startPing() {
        if (pingTask == null) {
            pingTask = new Runnable() {
                @Override
                public void run() {
                    // Reads the socket field at run time, so after a reconnect the pings go to the
                    // new socket.
                    socket.emit("-ping-", new JSONObject());
                    Log.v(ChatService.class.getSimpleName(), "E_PING");
                    handler.postDelayed(this, 10000);
                }
            };
        }

        handler.removeCallbacks(pingTask);
        handler.postDelayed(pingTask, 10000);
    }

    private void stopPing() {
        if (pingTask != null) {
            // Only removes the queued run; pingTask is kept so startPing can reuse it.
            handler.removeCallbacks(pingTask);
        }
    }

    protected void sendChatMessage(MutableChatMessage message) {
        Logger.getInstance().info(ChatService.class.getSimpleName(), "sendChatMessage");
        // setup message to be sent

        message.createAt = 0;
        // The timestamp is sent as 0; handleFeedback later stores the timestamp carried by the
        // server's confirmation.
        try {
            // create message json
            JSONObject json = new JSONObject();
            // The type's int value goes into both "flag" and "category"; "receiver" is the
            // contextId set by prepareOutgoing.
            json.put("action", "-message-");
            json.put("msgid", message.id);
            json.put("msgbody", message.body);
            json.put("guggyResult", message.guggyResult);
            json.put("sender", message.senderId);
            json.put("receiver", message.contextId);
            json.put("flag", message.type.intValue());
            json.put("timestamp", message.createAt);
            json.put("category", message.type.intValue());
            json.put("expires", message.expiration);

            // send message
            if (isConnected()) {
                // While connected, a delete command is sent in every case, but any other message
                // whose id is marked for pending deletion is neither stored nor emitted.
                if (ChatMessage.Type.Delete == message.type || !getMessageStore().isPendingDeletion(message.id)) {
                    // Delete commands are emitted but not stored, so they do not show up as chat
                    // messages.
                    if (ChatMessage.Type.Delete != message.type) {
                        getMessageStore().save(message);
                    }

                    socket.emit("-message-", json);

                    App.getInstance().getInitMonitor().report(new InitCallback(2));
                }
            } else {
                // Offline, a non-delete message is only stored and nothing goes to the socket; a
                // delete command is dropped.
                if (ChatMessage.Type.Delete != message.type) {
                    getMessageStore().save(message);
                }
            }
        } catch (Exception e2) {
        }
    }


    /**
     * A payload may be one object or an array. Arrays are flattened into a JSONObject[] and passed
     * back in; optJSONObject yields null for non-object entries, and null fails both instanceof
     * checks, so those entries are skipped.
     */
    protected void handleReceive(Object... args) {
        for (int i = 0; i < args.length; i++) {
            Object obj = args[i];
            if (obj instanceof JSONObject) {
                handleFeedback((JSONObject) obj);
            } else if (obj instanceof JSONArray) {
                JSONArray array = (JSONArray) obj;
                JSONObject[] processArray = new JSONObject[array.length()];
                for (int j = 0; j < array.length(); j++) {
                    processArray[j] = array.optJSONObject(j);
                }
                handleReceive(processArray);
            }
        }
    }

    /**
     * Same flattening as handleReceive, but each object goes to handleMessageJson.
     */
    protected void handleMessage(Object... args) {
        for (int i = 0; i < args.length; i++) {
            Object obj = args[i];
            if (obj instanceof JSONObject) {
                handleMessageJson((JSONObject) obj);
            } else if (obj instanceof JSONArray) {
                JSONArray array = (JSONArray) obj;
                JSONObject[] processArray = new JSONObject[array.length()];
                for (int j = 0; j < array.length(); j++) {
                    processArray[j] = array.optJSONObject(j);
                }
                handleMessage(processArray);
            }
        }


        // Runs at the end of every call, including the nested call for an array. A single array of
        // three messages therefore reports twice: once from the nested call and once from the
        // outer one.
        App.getInstance().getInitMonitor().report(new InitCallback(2));
    }

    /**
     * "msgid" and "timestamp" are required; a missing one throws inside the try and the
     * confirmation is only logged.
     */
    protected void handleFeedback(JSONObject msg) {
        try {
            // get id
            String id = msg.getString("msgid");
            long createAt = msg.getLong("timestamp");

            // find message
            ChatMessage message = getMessageStore().findById(id);
            // the message might be deleted
            if (message != null && ChatMessage.Type.Delete != message.type &&
                    ChatMessage.State.Deleting != message.state) {
                // Confirmations for unknown messages, delete commands or messages being deleted
                // are ignored, so a late confirmation cannot revive a deletion.
                MutableChatMessage mutableMsg = message.toMutable();
                mutableMsg.state = ChatMessage.State.Normal;
                mutableMsg.createAt = createAt;
                mutableMsg.expiration = message.expiration;

                // Expiry and analytics follow only when update reports success, so a failed update
                // counts nothing.
                if (getMessageStore().update(mutableMsg)) {

                    // The expiry timer starts from the server timestamp: createAt 1,000,000 with
                    // expiration 60,000 sets the alarm at 1,060,000 ms.
                    if (message.expiration > 0) {
                        scheduleExpiration(mutableMsg);
                    }

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("message_type", ChatMessage.getTypeString(message.type));
                    Analytics.getInstance().track("message.send", params, false);
                }
            }
        } catch (Exception e2) {
            Logger.getInstance().info(ChatService.class.getSimpleName(), "onServiceFeedback message lost exception: %s, json: %s", e2.getMessage(), msg);
        }
    }

    /**
     * msgid, category, timestamp, receiver and sender are required, and a missing one throws
     * JSONException. guggyResult, msgbody, expires and mocha_content_id are optional.
     */
    public static MutableChatMessage parseChatMessage(JSONObject obj) throws JSONException {
        MutableChatMessage message = new MutableChatMessage();
        // common properties
        message.id = obj.getString("msgid");
        message.type = ChatMessage.Type.fromInt(obj.getInt("category"));
        message.guggyResult = obj.optString("guggyResult", null);

        message.createAt = obj.getLong("timestamp");
        message.localCreateAt = message.createAt;
        message.inappReceiverId = obj.getString("receiver");
        message.senderId = obj.getString("sender");

        // analyze type
        if (message.type == ChatMessage.Type.UNKNOWN) {
            // An unknown category is kept rather than dropped: the raw number is saved and the
            // whole JSON becomes the body.
            message.unknownType = obj.getInt("category");
            message.body = obj.toString();
        } else {
            String originalBody = obj.optString("msgbody");
            // Known types get the decoded "msgbody", with the sender id passed to the decoder.
            message.body = MessageBodyDecoder.decode(originalBody, message.senderId);
        }

        // optLong gives 0 when "expires" is absent, and 0 means no expiry, since later steps
        // schedule one only when expiration > 0.
        message.expiration = obj.optLong("expires");

        message.mochaContentId = obj.optString("mocha_content_id", null);
        return message;
    }

    // chatMessage incoming
    protected void handleMessageJson(JSONObject obj) {
        MutableChatMessage message;
        try {
            // A payload that fails to parse is dropped without an acknowledgement.
            message = parseChatMessage(obj);
        } catch (JSONException ex) {
            ex.printStackTrace();
            return;
        }

        // send feedback
        try {
            // The acknowledgement holds this single id in a "msgids" array and goes out before
            // dispatch, so the message counts as received even if local handling fails later.
            // Nothing is sent while disconnected.
            JSONArray msgid_array = new JSONArray();
            msgid_array.put(obj.optString("msgid"));

            JSONObject json = new JSONObject();
            json.put("msgids", msgid_array);

            // send feedback
            if (isConnected()) {
                socket.emit("-recv-", json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // dispatch
        switch (message.type) {
            case Voice:
                try {
                    // The voice body is parsed only to preload its "url"; a bad body is logged and
                    // the message is still stored.
                    JSONObject voiceBody = new JSONObject(message.body);

                    String voiceUrl = voiceBody.optString("url");
                    VoicePlayer.preload(voiceUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handleIncomingMessage(message);
                break;
            // Notifications are not stored as chat messages, and delete commands remove their
            // target instead of being stored as new messages.
            case Notification:
                handleNotification(message);
                break;
            case Delete:
                handleDeleteMessage(message);
                break;
            default:
                handleIncomingMessage(message);
                break;
        }
    }

    protected void handleNotification(MutableChatMessage message) {
        JSONObject notificationObj;
        try {
            notificationObj = new JSONObject(message.body);
        } catch (JSONException ex) {
            Logger.getInstance().error(ChatService.class.getSimpleName(), "onNotificationReceived e:" + ex.getMessage());
            return;
        }

        // optString returns "" when "owner" is absent, so an ownerless notification is handled; a
        // non-empty owner other than the current user is ignored.
        String targetUserId = notificationObj.optString("owner");
        if (targetUserId != null && targetUserId.length() > 0 && !targetUserId.equals(App.getInstance().getUserId())) {
            Logger.getInstance().info(ChatService.class.getSimpleName(), "onNotificationReceived, onNotificationReceived failed because got one push for other user");
        } else if (notificationObj.has("id")) {

            long latestNotificationId = AppSettings.getInstance().getLatestNotificationId();
            long currentNotificationId = notificationObj.optLong("id");

            // Sync runs only for ids above the last one seen: with latest 40, id 41 syncs, while
            // 40 or 39 is logged and ignored.
            if (currentNotificationId > latestNotificationId) {
                ChatSessionHelper.syncNotifications(currentNotificationId);
            } else {
                Logger.getInstance().error(ChatService.class.getSimpleName(), "currentNotificationId(%d) <= latestNotificationId(%d), ignored!",
                        currentNotificationId, latestNotificationId);
            }
        }
    }

    protected void handleIncomingMessage(MutableChatMessage message) {
        // reuse the stored batch id for messages addressed to the current user
        if (message.inappReceiverId.equals(App.getInstance().getUserId())) {
            ChatMessage userMessage = ChatMessageRepository.getInstance().findById(message.id);
            if (userMessage != null && userMessage.batchId != null) {
                message.batchId = userMessage.batchId;
            }
        }

        // Incoming messages start Unread, unless their id is already marked for deletion; then
        // they are stored as Deleting so the earlier delete is not undone.
        message.state = ChatMessage.State.Unread;

        // make sure the message is not in deleting
        if (getMessageStore().isPendingDeletion(message.id)) {
            message.state = ChatMessage.State.Deleting;
        }

        // The conversation is keyed by the other party, which for an incoming message is the
        // sender.
        message.contextId = message.senderId;

        // save it
        ChatMessage buffer = getMessageStore().save(message);

        // Contact refresh, expiry and analytics run only when save returns the stored message.
        if (buffer != null) {

            ContactManager.refresh(buffer.sender.id, true);

            // schedule to expire the message if need
            if (message.expiration > 0) {
                scheduleExpiration(message);
            }

            // statistics
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("message_type", message.type.stringValue());
            // An absent content id is sent to analytics as an empty string rather than null.
            params.put("mocha_content_id", TextUtils.isEmpty(message.mochaContentId) ? "" : message.mochaContentId);
            Analytics.getInstance().track("message.receive", params, false);
        }
    }

    protected void scheduleExpiration(MutableChatMessage message) {
        // Schedule an alarm for when the message expires
        Intent intent = new Intent(App.getContext(), ChatMessageNotificationUpdateReceiver.class);
        intent.putExtra("relationId", message.id);
        intent.putExtra("test-expiration-delay", System.currentTimeMillis());
        // The request code comes from the message id's hash, so each message gets its own
        // PendingIntent, and FLAG_ONE_SHOT lets it fire once.
        PendingIntent operation = PendingIntent.getBroadcast(App.getContext(), message.id.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmMgr = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);

        // An absolute wall-clock time in ms, the creation time plus the lifetime; RTC_WAKEUP wakes
        // the device when it is due.
        long alarmTime = message.createAt + message.expiration;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, set() may be delivered late, so setExact is needed for the message
            // to expire on time.
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarmTime, operation);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmTime, operation);
        }
    }

    protected void handleDeleteMessage(MutableChatMessage message) {
        String deletedMessageId = null;

        String body = message.body;
        // The target id comes from "messageId" in the JSON body. An empty or unparseable body
        // leaves it null, and deleteMessage then falls back to the delete message's own id.
        if (!TextUtils.isEmpty(body)) {
            JSONObject deleteBody;
            try {
                deleteBody = new JSONObject(body);
                deletedMessageId = deleteBody.optString("messageId");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        message.contextId = message.senderId;
        deleteMessage(deletedMessageId, message);
    }

    /**
     * The id is marked pending deletion before anything else, so handleIncomingMessage and
     * sendChatMessage treat later copies of it as being deleted.
     */
    public static void deleteMessage(String deletedMessageId, MutableChatMessage message) {
        if (TextUtils.isEmpty(deletedMessageId)) {
            deletedMessageId = message.id;
        }

        ChatMessageRepository chatMessageStore = getMessageStore();
        chatMessageStore.markPendingDeletion(deletedMessageId);

        ChatMessage deletedMessage = getMessageStore().findById(deletedMessageId);
        MutableChatMessage mutableMessage;
        // When the target is not stored, a placeholder with an empty body and the current time is
        // saved in its place, so the deletion still has a record in Deleting state.
        if (deletedMessage == null) {
            Logger.getInstance().info(ChatService.class.getSimpleName(), "deleteMessage receive one delete-chat-message message, but cannot find the related chat message.");

            // no such message
            MutableChatMessage tempMessage = new MutableChatMessage();
            tempMessage.body = "";

            // fill up basic attributes
            tempMessage.id = deletedMessageId;
            tempMessage.createAt = System.currentTimeMillis();
            tempMessage.senderId = message.senderId;
            tempMessage.contextId = message.contextId;
            tempMessage.type = message.type;
            tempMessage.inappReceiverId = App.getInstance().getUserId();

            mutableMessage = tempMessage;
        } else {
            mutableMessage = deletedMessage.toMutable();
        }

        mutableMessage.state = ChatMessage.State.Deleting;
        getMessageStore().save(mutableMessage);

        // The sender's contact is no longer shown as unread once one of its messages is removed.
        ContactManager.setUnread(mutableMessage.senderId, false);
    }


    //------------------------//
    //   Inner class          //
    //------------------------//
    private enum ConnectionState {
        Disconnected,
        Connecting,
        Connected
    }

    public class LocalBinder extends Binder {
        /**
         * Gives bound clients this service instance directly; usable only within the same process.
         */
        public ChatService getService() {
            return ChatService.this;
        }
    }
}
