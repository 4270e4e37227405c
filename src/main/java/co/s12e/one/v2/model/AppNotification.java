/*
 * Immutable record of one app notification, plus the string codes for its action field, the keys
 * read from its extras JSON, the prefixes used in refers, and the int codes for type and category.
 * The extras text is parsed on first use into a cached JSONObject, and the typed getters read from
 * that object. A failed parse leaves the cache null, so the next call tries again. Instances are
 * never changed in place: cloneWithAttrUpdate builds a new one with a replaced icon or extras
 * string. equals and hashCode cover every constructor field but not the cached JSON.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.util.ObjectEquality;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class AppNotification {
    /**
     * Values compared against the action field, for example by isOpenComment; each constant is the
     * raw code string as it appears in the data.
     */
    public static final String ACTION_VOTE_POLL = "friends_vote";
    public static final String ACTION_FRIEND_UNFRIEND = "unfriend";
    public static final String ACTION_POLL_ALARM = "poll_alarm";
    public static final String ACTION_FRIEND_SUGGESTION = "friend_auto_recommendation";
    public static final String ACTION_FRIEND_BULK_SUGGESTIONS = "friend_bulk_recommendation";
    public static final String ACTION_SMS_DELIVERY_SUCCESS = "sms_delivery_succ";
    public static final String ACTION_SMS_DELIVERY_FAILURE = "sms_delivery_fail";
    public static final String ACTION_FRIEND_REQUEST = "friend_request";
    public static final String ACTION_FRIEND_ACCEPTED = "friend_accept";
    public static final String ACTION_FRIEND_REJECTED = "friend_reject";
    public static final String ACTION_COMMENT_DELETED = "comment_deleted";
    public static final String ACTION_NEW_COMMENT="new_comment";
    public static final String ACTION_RECEIVE_POST = "targeted_feed";
    public static final String ACTION_SEND_FAILED = "send_failed";
    //不是本地消息，接收到的消息
    public static final String ACTION_RECEIVE_MESSAGE = "message_receive";
    public static final String ACTION_EXPIRED_MESSAGE = "message_expired";
    public static final String ACTION_FAVORITE_POST = "liked_vote";
    //删除帖子
    public static final String ACTION_DELETE_POST = "delete_feed";
    public static final String ACTION_RECEIVE_OUTAPP_MESSAGE = "out_app_msg";
    //帖子过期
    public static final String ACTION_EXPIRED_POST = "content_expired";
    //新的open评论
    public static final String ACTION_NEW_OPEN_COMMENT = "new_open_comment";
    public static final String ACTION_FRIEND_REQUEST_WITH_POST = "friend_request_and_targeted_feed";
    public static final String ACTION_OPEN_COMMENT_DELETE = "open_comment_deleted";
    public static final String ACTION_USER_PROFILE_UPDATE = "profile_update";
    public static final String ACTION_UPDATE_POST = "feed_update";
    public static final String ACTION_FRIEND_REQUEST_ALARM = "friend_request_alarm";
    public static final String ACTION_FRIEND_REJECT_REQUEST = "reject_friend_request";
    public static final String ACTION_FRIEND_ACCEPT_REQUEST = "accept_friend_request";

    //相关联的contentId
    public static final String FIELD_EXTRA_CONTENT_ID = "content_id";
    public static final String FIELD_EXTRA_MESSAGE_IDS = "chat_msg_ids";
    public static final String FIELD_EXTRA_NOTE_ITEM_IDS="note_item_ids";
    public static final String FIELD_EXTRA_USER_IDS = "user_ids";

    /**
     * Prefixes that qualify what the refers string points at, for example "comment:" followed by
     * an id.
     */
    public static final String REFERS_PREFIX_COMMENT = "comment:";
    public static final String REFERS_PREFIX_CHAT_MESSAGE = "chat-message:";
    public static final String REFERS_PREFIX_CONTACT = "contact:";
    public static final String REFERS_PREFIX_CONTENT = "content:";

    /**
     * Values for the type field.
     */
    public static final int TYPE_INAPP = 0;
    public static final int TYPE_OUTAPP = 1;

    /**
     * Values for the category field.
     */
    public static final int CATEGORY_CONTENT = 1;
    public static final int CATEGORY_CONTACT = 2;
    public static final int CATEGORY_MESSAGE = 3;

    public final long id;
    public final int category;
    public final int type;
    public final String action;
    public final String icon;
    public final String text;
    public final String userId;
    public final String postId;
    public final long createAt;
    public final long updateAt;
    public final long expiration;
    public final long expireAt;
    public final String extras;
    public final String reference;
    public final String refers;
    public final boolean unread;

    /**
     * The constructor takes unread before refers, unlike the field order, so positional calls such
     * as the one in cloneWithAttrUpdate must keep that order.
     */
    public AppNotification(long id, int category, int type, String action, String icon, String text, String userId, String postId,
                           long createAt, long updateAt, long expiration, long expireAt, String extras,
                           String reference, boolean unread, String refers) {
        this.id = id;
        this.category = category;
        this.type = type;
        this.action = action;
        this.icon = icon;
        this.text = text;
        this.userId = userId;
        this.postId = postId;
        this.createAt = createAt;
        this.updateAt = updateAt;
        this.expiration = expiration;
        this.expireAt = expireAt;
        this.extras = extras;
        this.reference = reference;
        this.unread = unread;
        this.refers = refers;
    }

    /**
     * Selects which attribute cloneWithAttrUpdate replaces; ATTR_NONE yields a copy with every
     * field unchanged.
     */
    public enum AttrKey {
        ATTR_NONE,
        ATTR_ICON,
        ATTR_EXTRA_ACTION_NAME
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppNotification notification = (AppNotification) o;
        // Primitive fields are compared with == and object fields through ObjectEquality.areEqual.
        // The lazily built extrasJson is left out, so a parsed instance and an unparsed instance
        // can still compare equal.
        return notification.id == id &&
                notification.category == category &&
                notification.type == type &&
                ObjectEquality.areEqual(notification.action, action) &&
                ObjectEquality.areEqual(notification.icon, icon) &&
                ObjectEquality.areEqual(notification.text, text) &&
                ObjectEquality.areEqual(notification.userId, userId) &&
                ObjectEquality.areEqual(notification.postId, postId) &&
                notification.createAt == createAt &&
                notification.updateAt == updateAt &&
                notification.expiration == expiration &&
                notification.expireAt == expireAt &&
                ObjectEquality.areEqual(notification.extras, extras) &&
                ObjectEquality.areEqual(notification.reference, reference) &&
                ObjectEquality.areEqual(notification.refers, refers) &&
                notification.unread == unread;
    }

    @Override
    public int hashCode() {
        // The longs, ints and the boolean are boxed into the array. The field set matches equals,
        // so equal instances hash alike.
        return Arrays.hashCode(new Object[]{id, category, type, action, icon, text, userId, postId,
                createAt, updateAt, expiration, expireAt, extras, reference, refers, unread});
    }

    /**
     * Parsed form of extras, filled by getExtras on first use and reused afterwards; it is not
     * final and is not part of equality.
     */
    private JSONObject extrasJson;

    /**
     * Parses extras once and caches the result. If parsing throws JSONException, the stack trace
     * is printed and null is returned; the next call tries again because the cache is still null.
     */
    public JSONObject getExtras() {
        if (extrasJson == null) {
            try {
                extrasJson = new JSONObject(extras);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return extrasJson;
    }

    public JSONArray getJSONArrayExtra(String key) {
        JSONObject extras = getExtras();
        // optJSONArray yields null when the key is absent or holds a value that is not an array.
        return extras.optJSONArray(key);
    }

    public String getStringExtra(String key) {
        JSONObject extras = getExtras();
        // Passing null as the fallback makes a missing key return null instead of an empty string.
        return extras.optString(key, null);
    }

    /**
     * True only for the two open-comment actions, new_open_comment and open_comment_deleted; any
     * other action, or null, gives false.
     */
    public boolean isOpenComment(){
        if(ACTION_NEW_OPEN_COMMENT.equals(action) || ACTION_OPEN_COMMENT_DELETE.equals(action)){
            return true;
        }
        return false;
    }


    // Returns a copy of this notification with the given attribute replaced.
    public AppNotification cloneWithAttrUpdate(AttrKey key, Object value) {

        // Starts from this instance's values; only the one chosen by key is replaced.
        String icon = this.icon;
        String extras = this.extras;

        switch (key) {
            case ATTR_ICON:
                // The value must be a String or null, otherwise the cast throws
                // ClassCastException.
                icon = (String) value;
                break;
            case ATTR_EXTRA_ACTION_NAME:
                JSONObject extrasJson = getExtras();
                try {
                    // Round-trips through toString to get a separate object, so putting
                    // action_name does not alter the cached extrasJson of this notification.
                    extrasJson = new JSONObject(extrasJson.toString());
                    // String.valueOf turns any value into text, for example 7 into "7" and null
                    // into "null".
                    extrasJson.put("action_name", String.valueOf(value));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                extras = extrasJson.toString();
                break;
            case ATTR_NONE:
                break;
            default:
                break;
        }

        // The copy starts with no cached extrasJson and parses its new extras on first access.
        return new AppNotification(id, category, type, action, icon, text, userId, postId, createAt, updateAt, expiration, expireAt,
                extras, reference, unread, refers);

    }

}
