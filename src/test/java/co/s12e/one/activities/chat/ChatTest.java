/*
 * Exercises chat end to end between the app, signed in as Alice, and other accounts whose chat
 * side is a socket.io client connected directly to the chat server. Before each test, twoFriends
 * creates Alice and Bob, signs Alice in, makes them friends through the app's request queue and
 * logs Bob's socket in. bobReceived then collects everything Bob's socket gets. connect returns
 * only after the login marker is added, so that marker is entry 0 and index 1 is the first message
 * Bob receives afterwards. bobSends emits messages as Bob, and the checks read the screen through
 * Screenshots.dump text or through the rows returned by row. closeSockets closes Bob's socket
 * after each test.
 */
package co.s12e.one.activities.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.BackendTest;
import co.s12e.one.R;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.tasks.FriendRequestAction;
import co.s12e.one.v2.features.ChatCreation.CreateChatActivity;
import co.s12e.one.v2.features.ChatCreation.InputChatActivity;
import co.s12e.one.v2.features.MainPage.MainActivity;
import co.s12e.one.v2.features.MainPage.MainPageExtras;


import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat between the app signed in as Alice and Bob, whose chat client is a plain socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends BackendTest {
    private JSONObject alice;
    private JSONObject bob;
    /**
     * A CopyOnWriteArrayList, because socket.io callbacks add to it on the client's own threads
     * while the test thread reads it.
     */
    private final List<String> bobReceived = new CopyOnWriteArrayList<>();
    private Socket bobSocket;

    @Before
    public void twoFriends() throws Exception {
        alice = createAccount("+15550100001", "alice", "Alice", "secret1");
        bob = createAccount("+15550100002", "bob", "Bob", "secret2");
        signIn(alice);
        LocationProvider.getInstance().setLocation(1, 2);
        befriend(bob);
        bobSocket = connect(bob, bobReceived);
    }

    /** The other user asks Alice to be friends and the app accepts. */
    private void befriend(JSONObject other) throws Exception {
        // Bob's side of the request goes straight to the backend, while Alice's accept goes
        // through the app's own request queue. That is why the app's friend data is what gets
        // polled.
        String request = call(other, "POST", "friends/requests", new JSONObject().put("to", alice.getString("uid")))
                .getJSONObject("request").getString("id");
        App.getInstance().getRequestQueue().enqueue(new FriendRequestAction(request, FriendRequestAction.Action.Accept));
        waitUntil("a friend", () -> co.s12e.one.data.FriendRequestRepository.getInstance().isFriend(other.getString("uid")));
    }

    @After
    public void closeSockets() {
        if (bobSocket != null) {
            bobSocket.close();
        }
    }

    private Socket connect(JSONObject session, final List<String> received) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives each account its own connection instead of a shared manager, so the
        // sockets of Bob and Carol stay separate.
        options.forceNew = true;
        // The user id and chat token are sent in the handshake query, both taken from the session
        // that createAccount returned.
        options.query = "x-se-uid=" + session.getString("uid") + "&x-se-token=" + session.getString("chat_token");
        // Only the first chat server listed in the session is used.
        Socket socket = IO.socket(URI.create(session.getJSONArray("chat_servers").getString(0)), options);
        // The first argument of each message is stored as a string, so tests parse it back with
        // JSONObject or match substrings such as "category":4.
        socket.on("-message-", args -> received.add(String.valueOf(args[0])));
        socket.on("-login-", args -> received.add("-login-"));
        socket.connect();
        // Returning only after the login event means later emits from bobSends go out on a
        // logged-in socket.
        waitUntil("login", () -> received.contains("-login-"));
        return socket;
    }

    private ChatActivity openChat(String contactId) throws Exception {
        Intent intent = new Intent(App.getContext(), ChatActivity.class).setAction(ChatActions.ACTION_OPEN_CHAT)
                .putExtra("contactId", contactId);
        return show(ChatActivity.class, intent);
    }

    /**
     * Returns the whole window's view tree as text; the checks search it for message texts.
     */
    private static String screen(android.app.Activity activity) {
        return co.s12e.one.Screenshots.dump(activity.getWindow().getDecorView());
    }

    private void bobSends(String id, int category, String body, long expires) throws Exception {
        // Sends a message as Bob's client would, with timestamp 0 and expires in milliseconds.
        // Across these tests, category 0 is text, 4 is voice and 5 is a GIF.
        bobSocket.emit("-message-", new JSONObject().put("msgid", id).put("receiver", alice.getString("uid"))
                .put("category", category).put("msgbody", body).put("timestamp", 0).put("expires", expires));
    }

    @Test
    public void aTextArrivesUnreadInTheChatTabAndTheReplyFromTheConversationReachesTheFriend() throws Exception {
        MainActivity main = show(MainActivity.class, new Intent(App.getContext(), MainActivity.class)
                .putExtra(MainPageExtras.EXTRA_SHOW_CHATS, true));
        bobSends("b1", 0, "hi alice", 0);
        // Before the tap, the thread list must hold exactly Bob's one thread, showing his text and
        // an unread badge of 1.
        RecyclerView threads = main.findViewById(R.id.chat_thread_list);
        waitUntil("Bob's thread, unread", () -> threads.getChildCount() == 1 && screen(main).contains("hi alice")
                && "1".equals(((TextView) threads.getChildAt(0).findViewById(R.id.unread_text)).getText().toString()));

        threads.getChildAt(0).performClick();
        // The tap only records the start, and the chat screen is then shown from the recorded
        // intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(bob.getString("uid"), opened.getStringExtra("contactId"));
        ChatActivity chat = show(ChatActivity.class, opened);
        waitUntil("the conversation shows it", () -> screen(chat).contains("hi alice"));
        ((EditText) chat.findViewById(R.id.text_input)).setText("hello bob");
        chat.findViewById(R.id.send_button).performClick();
        // The reply is checked twice: first arriving at Bob's socket, then appearing on Alice's
        // screen.
        waitUntil("Bob gets the reply", () -> bobReceived.toString().contains("hello bob"));
        waitUntil("the reply shows", () -> screen(chat).contains("hello bob"));
    }

    private static void touch(View view, int action) {
        // Sends a touch at x 0, 10 px below the view's bottom edge, with down and event times of
        // 0. Only the action changes between calls, so the voice and send tests pair DOWN with UP
        // to press and release.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 0, view.getHeight() + 10, 0));
    }

    /** The shown row of the message (after a frame), or null. */
    private static View row(RecyclerView list, String messageId) {
        // Twenty milliseconds of looper time let a pending layout pass run, so the children match
        // recent adapter changes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // Only BaseMessageHolder rows carry a message, so other holders are skipped; rows are
            // matched by message id.
            if (holder instanceof BaseMessageHolder && ((BaseMessageHolder) holder).message.id.equals(messageId)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * Microphone replaces the MediaRecorder shadow so that a stopped recording leaves bytes in its
     * output file.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = Microphone.class)
    public void voiceAndGifMessagesAreSentAndShownAndAReceivedVoicePlays() throws Exception {
        ChatActivity chat = openChat(bob.getString("uid"));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        View voiceButton = chat.findViewById(R.id.voice_button);
        // ShadowMediaPlayer plays only sources it has media info for. Registering Bob's file path
        // with a duration of 1500 ms lets the tap on his voice row start playback.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("/sdcard/bob.m4a"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1500, 0));
        bobSends("b2", 4, new JSONObject().put("file", "/sdcard/bob.m4a").put("duration", 1500).toString(), 0);
        waitUntil("Bob's voice shows", () -> row(list, "b2") != null);
        row(list, "b2").performClick();
        // The voicePlayed flag on the stored message is the sign that playback started.
        waitUntil("it plays", () -> co.s12e.one.managers.ChatMessageRepository.getInstance().findById("b2").voicePlayed);

        // A press released at once is too short to record, so a toast shows and nothing is sent.
        touch(voiceButton, android.view.MotionEvent.ACTION_DOWN);
        touch(voiceButton, android.view.MotionEvent.ACTION_UP);
        assertEquals(chat.getString(R.string.p19_voice_too_shot), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        touch(voiceButton, android.view.MotionEvent.ACTION_DOWN);
        // Real time passes here, not looper time, and the following press lasts just over a
        // second, long enough to be sent.
        Thread.sleep(1100);
        touch(voiceButton, android.view.MotionEvent.ACTION_UP);
        waitUntil("Bob gets the voice", () -> bobReceived.toString().contains("\"category\":4"));
        // Entry 0 is the login marker, so exactly one message has reached Bob: the too-short press
        // sent nothing.
        assertEquals(1, bobReceived.size() - 1);
        String sent = new JSONObject(bobReceived.get(1)).getString("msgid");
        waitUntil("the voice shows", () -> row(list, sent) != null && row(list, sent).findViewById(R.id.voice_box).getVisibility() == View.VISIBLE);

        ((EditText) chat.findViewById(R.id.text_input)).setText("happy cat");
        View send = chat.findViewById(R.id.send_button);
        // A long click on send followed by a release asks for a GIF of the typed text instead of
        // sending it as text.
        send.performLongClick();
        touch(send, android.view.MotionEvent.ACTION_UP);
        waitUntil("Bob gets the GIF", () -> bobReceived.toString().contains("\"category\":5"));
        JSONObject gif = new JSONObject(bobReceived.get(2));
        // The GIF message carries a guggyResult JSON string whose gif field must contain gifs/.
        assertTrue(new JSONObject(gif.getString("guggyResult")).getString("gif").contains("gifs/"));
        // The row must use the GIF video view class and the text input must be empty.
        waitUntil("the GIF shows, the input is cleared", () -> row(list, gif.getString("msgid")) != null
                && row(list, gif.getString("msgid")).findViewById(R.id.video) instanceof co.s12e.one.v2.widgets.GuggyVideoView
                && ((EditText) chat.findViewById(R.id.text_input)).getText().length() == 0);
    }

    @Test
    public void anExpiringMessageLeavesBothSidesOfTheConversationWhenItsTimeIsUp() throws Exception {
        // Alice's own expiring message, written as the new chat screen sends it (its picker sets the expiry)
        InputChatActivity write = (InputChatActivity) show(InputChatActivity.getTutorialActivityClass().asSubclass(android.app.Activity.class),
                new Intent(App.getContext(), InputChatActivity.getTutorialActivityClass()).setAction(ChatConstants.ACTION_INPUT_CHAT)
                        .putExtra("targets", new String[]{bob.getString("uid")}));
        // getTutorialActivityClass gives a Class with no known activity type, hence asSubclass
        // before show and the cast afterwards. The expiry is set directly instead of through the
        // picker.
        write.setExpirationMillis(2500);
        ((EditText) write.findViewById(R.id.text_input)).setText("mine goes too");
        // The send button lives in the action bar's custom view, not in the content layout.
        write.getSupportActionBar().getCustomView().findViewById(R.id.action_button).performClick();
        waitUntil("Bob gets it", () -> bobReceived.toString().contains("mine goes too"));
        // Entry 1 is Alice's message, and its id is later matched to a row.
        String mine = new JSONObject(bobReceived.get(1)).getString("msgid");
        ChatActivity chat = openChat(bob.getString("uid"));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        bobSends("b3", 0, "gone soon", 1500);
        waitUntil("both show", () -> row(list, "b3") != null && row(list, mine) != null);
        // Expiry alarms are the ones whose PendingIntent targets
        // ChatMessageNotificationUpdateReceiver; two are expected, one for each expiring message.
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) App.getContext().getSystemService(android.content.Context.ALARM_SERVICE));
        java.util.function.Supplier<List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm>> expiries = () -> alarms.getScheduledAlarms().stream()
                .filter(alarm -> shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().endsWith("ChatMessageNotificationUpdateReceiver"))
                .collect(java.util.stream.Collectors.toList());
        waitUntil("their alarms", () -> expiries.get().size() == 2);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm expiry : expiries.get()) {
            // Robolectric's AlarmManager records alarms without firing them, so each one is sent
            // by hand once its trigger time has passed in real time, plus 100 ms. For example, a
            // trigger 1500 ms ahead sleeps 1600 ms, and one already past sleeps only 100 ms.
            Thread.sleep(Math.max(0, expiry.triggerAtTime - System.currentTimeMillis()) + 100);
            expiry.operation.send();
        }
        // Both rows and both stored messages must be gone, so expiry has to remove the data as
        // well as the views.
        waitUntil("both left", () -> row(list, "b3") == null && row(list, mine) == null
                && co.s12e.one.managers.ChatMessageRepository.getInstance().findById("b3") == null
                && co.s12e.one.managers.ChatMessageRepository.getInstance().findById(mine) == null);
    }

    @Test
    public void anAddressBookChatSendsTextAndGifTextByPhoneThroughTheBackendAndClearsTheInput() throws Exception {
        co.s12e.one.v2.model.AddressBookPhoneNumber phone = new co.s12e.one.v2.model.AddressBookPhoneNumber(7, "+15550100077", "+15550100077", "1", 1, 0, 0, 7);
        // toBlocking().first() blocks until the contact store update has emitted, so the contact
        // exists before the chat opens.
        co.s12e.one.v2.model.ContactStore.updateAddressBookContacts(java.util.Collections.singletonList(new co.s12e.one.v2.model.AddressBookContact(
                7, "Carol", "", false, 0, 0, java.util.Collections.singletonList(phone))), java.util.Collections.singletonList(phone)).toBlocking().first();
        ChatActivity chat = openChat("outapp7");
        EditText input = chat.findViewById(R.id.text_input);
        input.setText("hi carol");
        chat.findViewById(R.id.send_button).performClick();
        // The message for this address-book contact is read from the backend's SMS outbox,
        // prefixed with the sender's name.
        waitUntil("Carol's phone gets it", () -> call(null, "GET", "outbox?phone=%2B15550100077", null).toString().contains("Alice: hi carol"));

        input.setText("a gif for carol");
        View send = chat.findViewById(R.id.send_button);
        // The same long press that asks for a GIF in the app chat must end here as a text SMS,
        // with the input cleared and the voice help box hidden.
        send.performLongClick();
        touch(send, android.view.MotionEvent.ACTION_UP);
        waitUntil("sent as text, input cleared, box hidden", () -> input.getText().length() == 0
                && chat.findViewById(R.id.voice_help_box).getVisibility() == View.GONE
                && call(null, "GET", "outbox?phone=%2B15550100077", null).toString().contains("Alice: a gif for carol"));
    }

    @Test
    public void theEmojiButtonIsCountedOnOpeningOnlyAndTheModeSwitchFollowsTheStartMode() throws Exception {
        ChatActivity chat = openChat("nobody-known");  // no contact: the page still loads (no title crash)
        waitUntil("the page loaded", () -> chat.findViewById(R.id.recycler_view) != null);
        // Two taps must produce a single chat_thread.emoji log entry.
        chat.findViewById(R.id.sticker_button).performClick();
        chat.findViewById(R.id.sticker_button).performClick();
        assertEquals(1, org.robolectric.shadows.ShadowLog.getLogsForTag("analytics").stream()
                .filter(log -> log.msg.contains("chat_thread.emoji")).count());

        // commitNow swaps in a ChatPage built with true as its third argument. In that mode the
        // input starts hidden and the action-bar toggle starts unchecked.
        chat.getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                ChatPage.newInstance(bob.getString("uid"), null, true)).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, chat.findViewById(R.id.input_container).getVisibility());
        android.widget.CompoundButton toggle = (android.widget.CompoundButton) chat.getSupportActionBar().getCustomView();
        assertTrue(!toggle.isChecked());
        toggle.setChecked(true);
        // Checking the toggle shows the input; 200 ms of looper time let posted work run before
        // the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.input_container).getVisibility());
    }

    @Test
    public void aNewChatFromTheCreateMenuReachesTwoFriendsWithTheChosenExpiryAndToOneOpensTheMainPageOnIt() throws Exception {
        // Carol is a second friend with her own socket, closed in the finally block because
        // closeSockets only closes Bob's.
        JSONObject carol = createAccount("+15550100003", "carol", "Carol", "secret3");
        befriend(carol);
        List<String> carolReceived = new CopyOnWriteArrayList<>();
        Socket carolSocket = connect(carol, carolReceived);
        try {
            // The main page is built through a controller so it can receive a new intent later and
            // be destroyed at the end.
            org.robolectric.android.controller.ActivityController<MainActivity> page = org.robolectric.Robolectric.buildActivity(MainActivity.class,
                    new Intent(App.getContext(), MainActivity.class)).setup();
            page.get().findViewById(R.id.btn_create_chat).performClick();
            Intent create = shadowOf(page.get()).getNextStartedActivity();
            org.robolectric.android.controller.ActivityController<? extends android.app.Activity> picking = org.robolectric.Robolectric.buildActivity(
                    CreateChatActivity.getTutorialActivityClass().asSubclass(android.app.Activity.class), create).setup();
            android.app.Activity picker = picking.get();
            android.widget.ListView contacts = picker.findViewById(R.id.mfs_list);
            waitUntil("both friends listed", () -> contacts.getCount() == 2);
            // Items 0 and 1 select both friends, and both must receive the message.
            shadowOf(contacts).performItemClick(0);
            shadowOf(contacts).performItemClick(1);
            picker.findViewById(R.id.ok_button).performClick();
            Intent input = shadowOf(picker).getNextStartedActivity();
            InputChatActivity write = (InputChatActivity) show(InputChatActivity.getTutorialActivityClass().asSubclass(android.app.Activity.class), input);
            write.findViewById(R.id.expiration_button).performClick();
            android.support.v7.app.AlertDialog expiry = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            shadowOf(expiry.getListView()).performItemClick(2);  // 30 minutes
            ((EditText) write.findViewById(R.id.text_input)).setText("hi both");
            write.getSupportActionBar().getCustomView().findViewById(R.id.action_button).performClick();
            waitUntil("both get it", () -> bobReceived.toString().contains("hi both") && carolReceived.toString().contains("hi both"));
            JSONObject toBob = new JSONObject(bobReceived.get(1));
            // The expires field carries the chosen 30 minutes in milliseconds: 30 × 60 × 1000 =
            // 1,800,000.
            assertEquals(30 * 60 * 1000L, toBob.getLong("expires"));
            assertEquals(30 * 60 * 1000L, new JSONObject(carolReceived.get(1)).getLong("expires"));
            assertTrue(write.isFinishing());
            // Sending to two friends finishes the screen without starting anything.
            assertEquals(null, shadowOf(write).getNextStartedActivity());

            // The same intent is reused with Carol as the only target.
            input.putExtra("targets", new String[]{carol.getString("uid")});
            write = (InputChatActivity) show(InputChatActivity.getTutorialActivityClass().asSubclass(android.app.Activity.class), input);
            ((EditText) write.findViewById(R.id.text_input)).setText("just you");
            write.getSupportActionBar().getCustomView().findViewById(R.id.action_button).performClick();
            waitUntil("Carol gets it", () -> carolReceived.toString().contains("just you"));
            // With a single target, the screen starts an intent that is delivered to the main page
            // as a new intent, and the main page then has to start Carol's chat.
            page.newIntent(shadowOf(write).getNextStartedActivity());
            Intent chat = shadowOf(page.get()).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName() + " " + carol.getString("uid"), chat.getComponent().getClassName() + " " + chat.getStringExtra("contactId"));
            // Both activities built through controllers are paused, stopped and destroyed by hand.
            picking.pause().stop().destroy();
            page.pause().stop().destroy();
        } finally {
            carolSocket.close();
        }
    }

    @Test
    public void eachChatKeepsItsOwnDraft() throws Exception {
        Intent toBob = new Intent(App.getContext(), ChatActivity.class).setAction(ChatActions.ACTION_OPEN_CHAT).putExtra("contactId", bob.getString("uid"));
        // The chat with Bob is destroyed after text is typed. A chat with someone else must then
        // start empty, while Bob's chat gets the text back, so the draft is kept per contact
        // beyond the screen's life.
        org.robolectric.android.controller.ActivityController<ChatActivity> chat = org.robolectric.Robolectric.buildActivity(ChatActivity.class, toBob).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) chat.get().findViewById(R.id.text_input)).setText("half written");
        chat.pause().stop().destroy();
        assertEquals("", ((EditText) openChat("someone-else").findViewById(R.id.text_input)).getText().toString());
        assertEquals("half written", ((EditText) openChat(bob.getString("uid")).findViewById(R.id.text_input)).getText().toString());
    }

    @Test
    public void sentAndReceivedMessagesShowInTheOrderTheyWereSentInTheConversationAndTheChatList() throws Exception {
        MainActivity main = show(MainActivity.class, new Intent(App.getContext(), MainActivity.class).putExtra(MainPageExtras.EXTRA_SHOW_CHATS, true));
        ChatActivity chat = openChat(bob.getString("uid"));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        bobSends("b5", 0, "Morning, coffee at 9?", 0);
        waitUntil("it shows", () -> row(list, "b5") != null);
        ((EditText) chat.findViewById(R.id.text_input)).setText("Yes, 9 works");
        chat.findViewById(R.id.send_button).performClick();
        waitUntil("Bob gets it", () -> bobReceived.size() == 2);
        String mine = new JSONObject(bobReceived.get(1)).getString("msgid");
        // Alice's reply must be at a lower adapter position than Bob's earlier message, so newer
        // messages come first in the adapter.
        waitUntil("mine shows after his", () -> row(list, mine) != null && row(list, "b5") != null
                && list.getChildAdapterPosition(row(list, mine)) < list.getChildAdapterPosition(row(list, "b5")));
        // Bob's messages carry timestamp 0, and no 1970 date may appear for it on screen.
        assertTrue(screen(chat), !screen(chat).contains("1970"));
        RecyclerView threads = main.findViewById(R.id.chat_thread_list);
        // The chat list's single thread must show Alice's reply as its latest text.
        waitUntil("the chat list shows mine last", () -> threads.getChildCount() == 1 && screen(main).contains("Yes, 9 works"));
    }

    @Test
    public void readingAConversationClearsItsUnreadCountInTheChatList() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> page = org.robolectric.Robolectric.buildActivity(MainActivity.class,
                new Intent(App.getContext(), MainActivity.class).putExtra(MainPageExtras.EXTRA_SHOW_CHATS, true)).setup();
        bobSends("b6", 0, "Morning, coffee at 9?", 0);
        bobSends("b7", 0, "Bring the blue folder", 0);
        RecyclerView threads = page.get().findViewById(R.id.chat_thread_list);
        // Reads the unread badge of the first thread row.
        java.util.function.Supplier<String> unread = () -> ((TextView) threads.getChildAt(0).findViewById(R.id.unread_text)).getText().toString();
        waitUntil("2 unread", () -> threads.getChildCount() == 1 && "2".equals(unread.get()));
        // The main page is paused while the conversation is open and resumed afterwards, so the
        // list has to update its count on resume.
        page.pause();
        ChatActivity chat = openChat(bob.getString("uid"));
        waitUntil("both read", () -> screen(chat).contains("Bring the blue folder") && screen(chat).contains("coffee"));
        // Along with the badge, the repository's unread count must also reach 0.
        page.resume();
        waitUntil("none unread", () -> threads.getChildCount() == 1 && unread.get().isEmpty()
                && co.s12e.one.managers.ChatMessageRepository.getInstance().getUnreadCount(null, true) == 0);
        page.pause().stop().destroy();
    }

    @Test
    public void tappingAChatNotificationOpensThatConversation() throws Exception {
        show(MainActivity.class, new Intent(App.getContext(), MainActivity.class));
        bobSends("b8", 0, "Grab some figs", 0);
        android.app.NotificationManager manager = (android.app.NotificationManager) App.getContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        waitUntil("the notification", () -> manager.getActiveNotifications().length == 1);
        // Earlier starts are cleared so that nextStarted returns only what the notification launch
        // starts.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The notification's content intent is replayed as the activity it would start.
        org.robolectric.Robolectric.buildActivity(co.s12e.one.v2.features.AppLauncher.NotificationLaunchActivity.class,
                shadowOf(manager.getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent()).setup();
        Intent opened = co.s12e.one.LaunchApp.nextStarted();  // the last started first, the main page below it
        Intent main = co.s12e.one.LaunchApp.nextStarted();
        assertEquals(ChatActivity.class.getName() + " " + bob.getString("uid"), opened.getComponent().getClassName() + " " + opened.getStringExtra("contactId"));
        assertTrue(main.getBooleanExtra(MainPageExtras.EXTRA_SHOW_CHAT_LIST, false));
        ChatActivity chat = show(ChatActivity.class, opened);
        waitUntil("the conversation shows it", () -> screen(chat).contains("Grab some figs"));
    }

    @Test
    public void theConversationsPostsShowTheFriendsPostToMeUnderHisFilterAndMineUnderMine() throws Exception {
        // Bob posts to Alice and Alice posts to Bob, directly through the backend.
        for (JSONObject[] fromTo : new JSONObject[][]{{bob, alice}, {alice, bob}}) {
            call(fromTo[0], "POST", "contents", new JSONObject().put("type", "text").put("recipients", new org.json.JSONArray().put(fromTo[1].getString("uid")))
                    .put("content", new JSONObject().put("text", "a post by " + fromTo[0].getString("uid")).toString()));
        }
        // The trailing quote matches the end of a quoted text in the dump, so one uid cannot match
        // as a prefix of the other.
        String[] posts = {"a post by " + bob.getString("uid") + "\"", "a post by " + alice.getString("uid") + "\""};
        MainActivity main = show(MainActivity.class, new Intent(App.getContext(), MainActivity.class));
        // The feed on the main page must show both posts before the conversation is opened.
        waitUntil("the feed has them", () -> screen(main).contains(posts[0]) && screen(main).contains(posts[1]));
        ChatActivity chat = openChat(bob.getString("uid"));
        ((android.widget.CompoundButton) chat.getSupportActionBar().getCustomView()).setChecked(false);
        android.view.ViewGroup filter = chat.findViewById(R.id.filter_view);
        // Filter 1 shows only Bob's post, filter 2 only Alice's, and filter 0 both. posts[0] is
        // expected unless i is 2, and posts[1] unless i is 1.
        for (int i : new int[]{1, 2, 0}) {  // his, mine, all
            filter.getChildAt(i).performClick();
            waitUntil("filter " + i, () -> screen(chat).contains(posts[0]) == (i != 2) && screen(chat).contains(posts[1]) == (i != 1));
        }
    }

    @Test
    public void aFriendsLinkAndPollShowInTheConversationAsALinkAndAPoll() throws Exception {
        org.json.JSONArray toAlice = new org.json.JSONArray().put(alice.getString("uid"));
        call(bob, "POST", "contents", new JSONObject().put("type", "link").put("recipients", toAlice)
                .put("content", new JSONObject().put("url", "https://example.org/figs").toString()));
        call(bob, "POST", "contents", new JSONObject().put("type", "poll").put("recipients", toAlice).put("content", new JSONObject()
                .put("desc", "Tea or coffee?").put("options", new org.json.JSONArray().put(new JSONObject().put("text", "Tea"))
                        .put(new JSONObject().put("text", "Coffee"))).toString()));
        MainActivity main = show(MainActivity.class, new Intent(App.getContext(), MainActivity.class));
        waitUntil("the feed has them", () -> screen(main).contains("example.org/figs") && screen(main).contains("Tea or coffee?"));
        ChatActivity chat = openChat(bob.getString("uid"));
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Joins the simple class names of the content views in the visible post rows, sorted, so
        // the check does not depend on row order.
        java.util.function.Supplier<String> views = () -> java.util.stream.IntStream.range(0, list.getChildCount())
                .mapToObj(i -> list.getChildViewHolder(list.getChildAt(i)))
                .filter(holder -> holder instanceof co.s12e.one.v2.feed.ui.holders.ContentHolderFactory.Holder)
                .map(holder -> ((co.s12e.one.v2.feed.ui.holders.ContentHolderFactory.Holder) holder).contentView.getClass().getSimpleName())
                .sorted().collect(java.util.stream.Collectors.joining(" "));
        // Two names are awaited before the exact pair is compared.
        waitUntil("both posts show", () -> views.get().split(" ").length == 2);
        assertEquals("LinkContentView PollContentView", views.get());
        assertTrue(texts(list), texts(list).contains("https://example.org/figs|") && texts(list).contains("Tea or coffee?|"));
    }

    /** The new chat screen, writing to Bob. */
    private InputChatActivity writeToBob() throws Exception {
        return (InputChatActivity) show(InputChatActivity.getTutorialActivityClass().asSubclass(android.app.Activity.class),
                new Intent(App.getContext(), InputChatActivity.getTutorialActivityClass()).setAction(ChatConstants.ACTION_INPUT_CHAT)
                        .putExtra("targets", new String[]{bob.getString("uid")}));
    }

    @Test
    public void afterAGifThatCouldNotBeMadeATapOnSendSendsTheTextOnce() throws Exception {
        InputChatActivity write = writeToBob();
        ((EditText) write.findViewById(R.id.text_input)).setText("no gif today");
        View send = write.getSupportActionBar().getCustomView().findViewById(R.id.action_button);
        // Offline, the GIF request fails.
        servers.getBackend().stop();  // offline: the GIF request fails; the chat server still takes messages
        send.performLongClick();
        touch(send, android.view.MotionEvent.ACTION_UP);
        // The GIF help box going away marks the failed request as handled.
        waitUntil("the GIF failed", () -> write.findViewById(R.id.gif_help_box).getVisibility() == View.GONE);
        // A plain press and release now sends the text.
        touch(send, android.view.MotionEvent.ACTION_DOWN);
        touch(send, android.view.MotionEvent.ACTION_UP);
        waitUntil("Bob gets it", () -> bobReceived.size() == 2);
        // Category 0, together with a single stored Text message, shows that the failed GIF left
        // nothing behind.
        assertEquals(0, new JSONObject(bobReceived.get(1)).getInt("category"));
        List<co.s12e.one.v2.model.ChatMessage> kept = co.s12e.one.managers.ChatMessageRepository.getInstance().getMessages(bob.getString("uid"), 0, 10);
        assertEquals("[Text]", kept.stream().map(message -> message.type).collect(java.util.stream.Collectors.toList()).toString());
    }

    /** The new chat screen to Bob with its GIF asked for and not yet come. */
    private InputChatActivity gifOnItsWay() throws Exception {
        InputChatActivity write = writeToBob();
        ((EditText) write.findViewById(R.id.text_input)).setText("happy cat");
        View send = write.getSupportActionBar().getCustomView().findViewById(R.id.action_button);
        send.performLongClick();
        touch(send, android.view.MotionEvent.ACTION_UP);
        // the main thread runs step by step until the GIF is asked for, so its answer cannot come before the next step
        TextView hint = write.findViewById(R.id.gif_help_text);
        // Tasks run one at a time until the hint shows the generating text. The limit is 10 s of
        // real time, with a 10 ms sleep between tries.
        for (long end = System.currentTimeMillis() + 10000; !write.getString(R.string.p19_gif_generate).contentEquals(hint.getText()); Thread.sleep(10)) {
            assertTrue("timed out waiting for the GIF request", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        }
        return write;
    }

    /** Bob's messages kept here once the GIF's answer is in, by type. */
    private String keptAfterTheAnswer() throws Exception {
        // Nothing on screen marks the answer's arrival, so a fixed second of real time is waited
        // out instead.
        long answered = System.currentTimeMillis() + 1000;  // the local backend answers well within this
        waitUntil("the answer in", () -> System.currentTimeMillis() > answered);
        return co.s12e.one.managers.ChatMessageRepository.getInstance().getMessages(bob.getString("uid"), 0, 10)
                .stream().map(message -> message.type).collect(java.util.stream.Collectors.toList()).toString();
    }

    @Test
    public void backWhileTheGifIsOnItsWaySendsNothing() throws Exception {
        InputChatActivity write = gifOnItsWay();
        // Back before the answer arrives must leave no stored message and start no activity.
        write.onBackPressed();
        assertEquals("[]", keptAfterTheAnswer());
        assertEquals(null, shadowOf(write).getNextStartedActivity());
    }

    @Test
    public void aSendWhileTheGifIsOnItsWayGoesOutOnceAsText() throws Exception {
        InputChatActivity write = gifOnItsWay();
        // A tap on the action bar's custom view sends, and exactly one Text message must be kept
        // even though the GIF answer arrives later.
        write.getSupportActionBar().getCustomView().performClick();
        assertEquals("[Text]", keptAfterTheAnswer());
    }

    /** A microphone: the recording holds some sound once stopped. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class Microphone extends org.robolectric.shadows.ShadowMediaRecorder {
        @org.robolectric.annotation.Implementation
        @Override
        protected void stop() {
            // After the shadow's own stop, a few bytes are written to the recorder's output path
            // so the file exists and is not empty; a write failure fails the test.
            super.stop();
            try {
                java.nio.file.Files.write(java.nio.file.Paths.get(getOutputPath()), "AAC sound".getBytes());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Records for 1.1 s of real time and checks what Bob receives, then sends the same voice back
     * and taps it to play.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = Microphone.class)
    public void aRecordingIsUploadedAndSentAsItsAddressWhichTheFriendsPhonePlays() throws Exception {
        ChatActivity chat = openChat(bob.getString("uid"));
        View voiceButton = chat.findViewById(R.id.voice_button);
        touch(voiceButton, android.view.MotionEvent.ACTION_DOWN);
        Thread.sleep(1100);
        touch(voiceButton, android.view.MotionEvent.ACTION_UP);
        waitUntil("Bob gets the voice", () -> bobReceived.toString().contains("\"category\":4"));
        JSONObject voice = new JSONObject(new JSONObject(bobReceived.get(1)).getString("msgbody"));
        // The duration must be at least 1000 ms after the 1.1 s hold, and the message must have no
        // file field, only the uploaded url.
        assertTrue(voice.toString(), voice.getLong("duration") >= 1000 && !voice.has("file"));
        // The bytes fetched from the url must equal what Microphone wrote.
        assertEquals("AAC sound", new String(new java.net.URL(voice.getString("url")).openStream().readAllBytes()));
        // the same voice sent back: this phone plays it from the store
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1500, 0));
        bobSends("b9", 4, voice.toString(), 0);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        waitUntil("it shows", () -> row(list, "b9") != null);
        row(list, "b9").performClick();
        // The DOWNLOAD VOICE log line under the ChatService tag is the sign that the tap fetched
        // the voice.
        waitUntil("it plays", () -> org.robolectric.shadows.ShadowLog.getLogsForTag("ChatService").stream().anyMatch(log -> log.msg.contains("DOWNLOAD VOICE")));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = Microphone.class)
    public void aRecordingThatCannotBeUploadedIsKeptAsFailedAndNotSent() throws Exception {
        ChatActivity chat = openChat(bob.getString("uid"));
        // With the backend stopped, the upload fails while the chat server keeps running.
        servers.getBackend().stop();
        View voiceButton = chat.findViewById(R.id.voice_button);
        touch(voiceButton, android.view.MotionEvent.ACTION_DOWN);
        Thread.sleep(1100);
        touch(voiceButton, android.view.MotionEvent.ACTION_UP);
        // The list is read once, right after the release, so kept.get(0) needs the recording to be
        // stored by the time the touch returns.
        List<co.s12e.one.v2.model.ChatMessage> kept = co.s12e.one.managers.ChatMessageRepository.getInstance().getMessages(bob.getString("uid"), 0, 10);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // The stored message must be in SendFailed, and its row must show at full alpha.
        waitUntil("it shows, failed", () -> co.s12e.one.managers.ChatMessageRepository.getInstance().findById(kept.get(0).id).state
                == co.s12e.one.v2.model.ChatMessage.State.SendFailed && row(list, kept.get(0).id) != null && row(list, kept.get(0).id).getAlpha() == 1f);
        // Bob's socket must have received only its login marker.
        assertEquals("[-login-]", bobReceived.toString());
    }
}
