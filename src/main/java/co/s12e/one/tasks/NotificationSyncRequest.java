/*
 * Pulls new notifications from the backend in pages and turns each into a stored in-app
 * notification. getPath reads the last synced id from the app settings and keeps it in since.
 * onSuccess converts each note with toAppNotification, stores it, and tracks the highest id and
 * whether any friend note came. It then writes that id back so the next request starts after it. A
 * full page queues another request, so one sync keeps paging until a shorter page arrives.
 */
package co.s12e.one.tasks;

import android.content.SharedPreferences;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.events.FriendRequestEvent;
import co.s12e.one.events.NoteUpdateEvent;
import co.s12e.one.v2.events.ContactsUpdatedEvent;
import co.s12e.one.v2.model.AppNotification;
import co.s12e.one.v2.model.NotificationStore;
import co.s12e.one.v2.network.BackendRequest;
import co.s12e.one.v2.network.FetchFriendsRequest;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.model.UserStore;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the notifications the backend has for the user since the last sync
 * (GET notifications?since=<id>&count=50, oldest first) and stores each as an unread
 * AppNotification with the backend's id: friend requests and acceptances as contact
 * notifications, posts, votes and comments as content ones. Posts NoteUpdateEvent with the new
 * ids (empty when there were none); when friend notes came, fetches the received requests
 * (FetchFriendsRequest) and posts ContactsUpdatedEvent and FriendRequestEvent.
 */
public class NotificationSyncRequest extends BackendRequest {
    /**
     * Highest notification id already stored, kept in the app settings' shared preferences and
     * sent as since.
     */
    public static final String KEY_SYNCED_ID = "synced_notification_id";
    private static final int COUNT = 50;

    private long since;

    @Override
    protected String getPath() {
        // Read each time the path is built, so a request queued after the previous page was saved
        // starts from that page's newest id.
        since = prefs().getLong(KEY_SYNCED_ID, 0);
        return "notifications?since=" + since + "&count=" + COUNT;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        JSONArray notes = response.getJSONArray("notifications");
        List<Long> ids = new ArrayList<Long>();
        boolean friendNotes = false;
        // Starting at since keeps the stored id unchanged on an empty page, and taking the max
        // makes the result independent of the order of the notes.
        long newest = since;
        for (int i = 0; i < notes.length(); i++) {
            JSONObject note = notes.getJSONObject(i);
            AppNotification notification = toAppNotification(note);
            NotificationStore.addAppNotification(notification).toBlocking().first();
            ids.add(notification.id);
            // With since 100 and notes 101 to 150, newest ends at 150 and the next request asks
            // for since=150.
            newest = Math.max(newest, notification.id);
            // A single contact-category note is enough to count the whole page as having friend
            // notes.
            friendNotes |= notification.category == AppNotification.CATEGORY_CONTACT;
            if (AppNotification.ACTION_FRIEND_ACCEPTED.equals(notification.action)) {
                // the user's own request was accepted: the accepting user is a friend now
                addFriend(notification.userId, new JSONObject(note.optString("text1", "{}")).optString("text"), note.optString("image"));
            }
        }
        // Written only after every note is stored, so a note that fails to convert or store throws
        // before the id moves, and the next request asks for that page again.
        prefs().edit().putLong(KEY_SYNCED_ID, newest).apply();
        EventBus.getDefault().post(new NoteUpdateEvent(ids));
        if (friendNotes) {
            // the requests themselves: stored before the screens hear of them
            new FetchFriendsRequest().execute();
            EventBus.getDefault().post(new ContactsUpdatedEvent());
            EventBus.getDefault().post(new FriendRequestEvent());
        }
        // A page of exactly 50 queues another request; when exactly 50 were left, that request
        // gets an empty page, posts an empty id list and stops.
        if (notes.length() == COUNT) {
            // more are waiting
            App.getInstance().getRequestQueue().enqueue(new NotificationSyncRequest());
        }
    }

    /**
     * Builds the friend from the note alone: a user record with the note's name and image when
     * none is known, and an app contact unless already a friend, so repeated notes add nothing
     * twice.
     */
    private static void addFriend(String id, String name, String avatar) throws Exception {
        if (FriendRequestRepository.getInstance().getUser(id) == null) {
            UserStore.addUser(UserStore.fromJson(new JSONObject().put("id", id).put("name", name).put("gender", "").put("icon_big", avatar))).toBlocking().first();
        }
        if (!FriendRequestRepository.getInstance().isFriend(id)) {
            ContactStore.insertAppContact(id, name).toBlocking().first();
        }
    }

    private static SharedPreferences prefs() {
        return AppSettings.getInstance().getSharedPreferences();
    }

    /** NOTE {id,type,target,text1:"{senderId,relatedId,text,..}",text2,image,create_time} to an AppNotification. */
    static AppNotification toAppNotification(JSONObject note) throws Exception {
        // getLong throws when the note has no id; every other field falls back to a default.
        long id = note.getLong("id");
        String type = note.optString("type");
        // text1 holds a JSON object as a string; a missing text1 parses as an empty object, so
        // sender, related id and text become empty strings.
        JSONObject extra = new JSONObject(note.optString("text1", "{}"));
        String senderId = extra.optString("senderId");
        String relatedId = extra.optString("relatedId");
        // text2 wins; the text inside text1 is used only when text2 is missing.
        String text = note.optString("text2", extra.optString("text"));
        // A note without create_time is dated with the current time in milliseconds.
        long created = note.optLong("create_time", System.currentTimeMillis());

        int category;
        String postId = null;
        JSONObject extras = new JSONObject();
        int textRes;
        // Each listed type picks a category and a message template; any other type gets category 0
        // and the generic template.
        switch (type) {
            case AppNotification.ACTION_FRIEND_REQUEST:
                category = AppNotification.CATEGORY_CONTACT;
                textRes = R.string.note_friend_request;
                break;
            case AppNotification.ACTION_FRIEND_ACCEPTED:
                category = AppNotification.CATEGORY_CONTACT;
                textRes = R.string.note_friend_accept;
                break;
            case AppNotification.ACTION_RECEIVE_POST:
                category = AppNotification.CATEGORY_CONTENT;
                textRes = R.string.note_targeted_feed;
                break;
            case AppNotification.ACTION_VOTE_POLL:
                category = AppNotification.CATEGORY_CONTENT;
                textRes = R.string.note_friends_vote;
                break;
            case AppNotification.ACTION_NEW_COMMENT:
                category = AppNotification.CATEGORY_CONTENT;
                textRes = R.string.note_new_comment;
                break;
            case AppNotification.ACTION_NEW_OPEN_COMMENT:
                category = AppNotification.CATEGORY_CONTENT;
                textRes = R.string.note_new_open_comment;
                break;
            case AppNotification.ACTION_COMMENT_DELETED:
                category = AppNotification.CATEGORY_CONTENT;
                textRes = R.string.note_comment_deleted;
                break;
            case AppNotification.ACTION_OPEN_COMMENT_DELETE:
                category = AppNotification.CATEGORY_CONTENT;
                textRes = R.string.note_open_comment_deleted;
                break;
            case AppNotification.ACTION_DELETE_POST:
                category = AppNotification.CATEGORY_CONTENT;
                textRes = R.string.note_delete_feed;
                break;
            default:
                category = 0;
                textRes = R.string.note_other;
                break;
        }
        // Only content notes carry a post id and extras; other notes keep postId null and an empty
        // extras object.
        if (category == AppNotification.CATEGORY_CONTENT) {
            // The related id from text1 wins and an empty one falls back to the note's target, so
            // a relatedId of "" with target p9 gives p9.
            postId = relatedId.length() > 0 ? relatedId : note.optString("target");
            extras.put(AppNotification.FIELD_EXTRA_CONTENT_ID, postId);
            // the commenting user, read by the notification center for new comments
            extras.put(AppNotification.FIELD_EXTRA_USER_IDS, new JSONArray().put(senderId));
        }
        // The chosen template is filled with the note's text as its one argument.
        String shown = App.getContext().getString(textRes, text);
        return new AppNotification(id, category, AppNotification.TYPE_INAPP, type, note.optString("image"), shown,
                senderId, postId, created, created, 0, 0, extras.toString(), note.optString("target"), true, null);
    }
}
