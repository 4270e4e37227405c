/*
 * A mostly immutable chat message model. It holds int-coded Type and State enums, legacy state
 * codes with conversions between the two state schemes, and per-type payloads that are parsed
 * lazily. A ChatMessage is filled once through its constructor. Its one mutable field,
 * messageData, is set on the first getData() call from body or guggyResult, and the typed getters
 * cast that cached value. toMutable() and cloneWithAttrUpdate() make changed copies rather than
 * editing in place, and cloneWithAttrUpdate() replaces only voicePlayed or guggyResult. The int
 * constants repeat the enum values so that stored and received codes convert through fromInt,
 * fromOldState and toOldState.
 */
package co.s12e.one.v2.model;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {
    private static final String TAG = "v2.model.ChatMessage";

    /**
     * Message kinds keyed by the int codes used in storage and JSON; UNKNOWN(-100) is the fallback
     * for codes that are not listed.
     */
    public static enum Type {
        Action(-1),
        Text(0),
        Post(1),
        Delete(2),
        Notification(3),
        Voice(4),
        Guggy(5),
        Screenshot(6),
        UNKNOWN(-100);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int intValue() {
            return this.value;
        }

        /**
         * Switches on the stored int, so each constant gets its lowercase name except UNKNOWN,
         * which reaches default and gives "unknown".
         */
        public String stringValue() {
            switch (value) {
                case -1:
                    return "action";
                case 1:
                    return "post";
                case 2:
                    return "delete";
                case 3:
                    return "notification";
                case 4:
                    return "voice";
                case 5:
                    return "guggy";
                case 6:
                    return "screenshot";
                case 0:
                    return "text";
                default:
                    return "unknown";
            }
        }

        /**
         * A total mapping: any int outside -1..6 gives UNKNOWN instead of throwing, e.g.
         * fromInt(42) is UNKNOWN. The raw code has to be kept separately, as fromJson does with
         * unknownType.
         */
        public static Type fromInt(int value) {
            switch (value) {
                case -1:
                    return Action;
                case 0:
                    return Text;
                case 1:
                    return Post;
                case 2:
                    return Delete;
                case 3:
                    return Notification;
                case 4:
                    return Voice;
                case 5:
                    return Guggy;
                case 6:
                    return Screenshot;
                case -100:
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * Legacy state codes. LOADING, LOAD_FAILED, UNKNOWN and DELETED have no State of their own and
     * all collapse to Deleting in fromOldState.
     */
    public static final int OLD_STATE_UNREAD = 0;
    public static final int OLD_STATE_NORMAL = 1;
    public static final int OLD_STATE_SMS_DELIVERY_FAILED = 2;
    public static final int OLD_STATE_LOADING = -2;
    public static final int OLD_STATE_LOAD_FAILED = -3;
    public static final int OLD_STATE_POSTING = -4;
    public static final int OLD_STATE_POST_FAILED = -5;
    public static final int OLD_STATE_UNKNOWN = -6;
    public static final int OLD_STATE_DELETED = 3;

    /**
     * Current state codes start at 100, so they never overlap the legacy codes, which run from -6
     * to 3; fromOldState relies on this to reject anything at or above 100.
     */
    public static final int STATE_NORMAL = 101;
    public static final int STATE_DELETING = 102;
    public static final int STATE_SENDING = 103;
    public static final int STATE_SEND_FAILED = 104;
    public static final int STATE_SMS_DELIVERY_FAILED = 105;
    public static final int STATE_SMS_DELIVERY_PENDING = 106;
    public static final int STATE_UNREAD = 100;

    public static enum State {
        Unread(STATE_UNREAD),
        Normal(STATE_NORMAL),
        DeliveryFailed(STATE_SMS_DELIVERY_FAILED),
        DeliveryPending(STATE_SMS_DELIVERY_PENDING),
        Deleting(STATE_DELETING),
        Sending(STATE_SENDING),
        SendFailed(STATE_SEND_FAILED);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int intValue() {
            return this.value;
        }

        /**
         * Strict, unlike Type.fromInt: a code held by no constant throws an Error. For example,
         * fromInt(1), a legacy Normal, throws instead of mapping.
         */
        public static State fromInt(int value) {
            if (value == Unread.value) {
                return Unread;
            } else if (value == Normal.value) {
                return Normal;
            } else if (value == Sending.value) {
                return Sending;
            } else if (value == SendFailed.value) {
                return SendFailed;
            } else if (value == DeliveryFailed.value) {
                return DeliveryFailed;
            } else if (value == DeliveryPending.value) {
                return DeliveryPending;
            } else if (value == Deleting.value) {
                return Deleting;
            } else {
                throw new Error("UNKNOWN ChatMessage State: " + value);
            }
        }

        /**
         * A value of 100 or more is a current code passed by mistake, so it throws instead of
         * being mapped.
         */
        public static State fromOldState(int oldState) {
            if (oldState >= 100) {
                throw new Error("UNKNOWN Old ChatMessage State: " + oldState);
            }

            switch (oldState) {
                case OLD_STATE_UNREAD:
                    return Unread;
                case OLD_STATE_NORMAL:
                    return Normal;
                case OLD_STATE_SMS_DELIVERY_FAILED:
                    return DeliveryFailed;
                case OLD_STATE_POSTING:
                    return Sending;
                case OLD_STATE_POST_FAILED:
                    return SendFailed;
                // Every other code below 100, including DELETED (3), LOADING (-2), LOAD_FAILED
                // (-3), UNKNOWN (-6) and unlisted values, becomes Deleting.
                default:
                    return Deleting;
            }
        }

        /**
         * Not an exact inverse of fromOldState. DeliveryPending has no legacy code and is written
         * as NORMAL, so it reads back as Normal. Deleting is written as DELETED (3), which
         * fromOldState maps back to Deleting.
         */
        public int toOldState() {
            switch (this) {
                case Unread:
                    return OLD_STATE_UNREAD;
                case Normal:
                case DeliveryPending:
                    return OLD_STATE_NORMAL;
                case DeliveryFailed:
                    return OLD_STATE_SMS_DELIVERY_FAILED;
                case Sending:
                    return OLD_STATE_POSTING;
                case SendFailed:
                    return OLD_STATE_POST_FAILED;
                case Deleting:
                    return OLD_STATE_DELETED;
                default:
                    throw new Error("UNKNOWN ChatMessage State: " + value);
            }
        }
    }

    /**
     * Raw int type codes matching the Type enum values.
     */
    public static final int TYPE_UNKNOWN = -100;
    public static final int TYPE_ACTION = -1;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_POST = 1;
    public static final int TYPE_DELETE = 2;
    public static final int TYPE_NOTIFICATION = 3;
    public static final int TYPE_VOICE = 4;
    public static final int TYPE_GUGGY = 5;
    public static final int TYPE_SCREENSHOT_EVENT = 6;

    public final String id;
    public final String contextId;
    public final String batchId;
    public final User sender;
    public final AppContact inappReceiver;
    public final AddressBookContact outappReceiver;
    public final State state;
    public final Type type;
    /**
     * Raw category code kept when type is UNKNOWN; fromJson stores -100 here for known types.
     */
    public final int unknownType;
    /**
     * Server time; 0 means not set, and getNiceCreateAt then falls back to localCreateAt.
     */
    public final long createAt;
    public final long localCreateAt;
    /**
     * Lifetime in ms counted from createAt; 0 or less means the message never expires, per
     * isExpired.
     */
    public final long expiration;
    /**
     * Plain text for Text messages and JSON for Delete, Voice and Guggy; for Post the store
     * queries match it against a content id.
     */
    public final String body;
    /**
     * For Guggy messages, getData() parses this in preference to body when it is non-empty.
     */
    public final String guggyResult;
    public final boolean voicePlayed;
    public final Content content;
    public final String mochaContentId;
    public final List<String> smsDeliveryFailurePhoneNumbers;

    // Parsed lazily from body (or guggyResult) by getData()
    public MessageData messageData;

    public ChatMessage(String id, String contextId, String batchId, User sender, AppContact inappReceiver, AddressBookContact outappReceiver, String guggyResult, State state, Type type, int unknownType, long createAt, long localCreateAt, long expiration, String body, boolean voicePlayed, Content content, String mochaContentId, List<String> smsDeliveryFailurePhoneNumbers) {
        this.id = id;
        this.contextId = contextId;
        this.batchId = batchId;
        this.sender = sender;
        this.inappReceiver = inappReceiver;
        this.outappReceiver = outappReceiver;
        this.state = state;
        this.type = type;
        this.unknownType = unknownType;
        this.createAt = createAt;
        this.localCreateAt = localCreateAt;
        this.expiration = expiration;
        this.body = body;
        this.guggyResult = guggyResult;
        this.voicePlayed = voicePlayed;
        this.content = content;
        this.mochaContentId = mochaContentId;
        this.smsDeliveryFailurePhoneNumbers = smsDeliveryFailurePhoneNumbers;
    }

    /**
     * Example: createAt 0 and localCreateAt 1000 gives 1000; any nonzero createAt wins.
     */
    public long getNiceCreateAt() {
        return this.createAt == 0L ? this.localCreateAt : this.createAt;
    }

    /**
     * Uses the msgid in the Delete payload and falls back to this message's own id when the
     * payload has none. Call it only on Delete messages, because the cast assumes getData()
     * returned a DeleteAction.
     */
    public String getDeleteMessageId() {
        DeleteAction data = (DeleteAction) this.getData();
        return data.id == null ? this.id : data.id;
    }

    /**
     * Each typed getter casts the cached result of getData(), so it must match type. For a Guggy
     * message whose JSON could not be parsed, it returns null.
     */
    public GuggyData getGuggyData() {
        return (GuggyData) this.getData();
    }

    public VoiceData getVoiceData() {
        return (VoiceData) this.getData();
    }

    public TextData getTextData() {
        return (TextData) this.getData();
    }

    /**
     * Parses once and caches the result, so later calls ignore changes to body or guggyResult; a
     * clone from cloneWithAttrUpdate starts uncached. Text wraps body directly, Guggy prefers
     * guggyResult over body, and Delete and Voice parse body. A JSON error is printed and leaves
     * messageData null. Types with no payload class also stay null, so they are parsed again on
     * every call.
     */
    public MessageData getData() {
        if (this.messageData == null) {
            if (this.type == Type.Text) {
                this.messageData = new TextData(this.body);
            } else {
                JSONObject obj = null;

                try {
                    if (this.type == Type.Guggy) {
                        if (!TextUtils.isEmpty(this.guggyResult)) {
                            obj = new JSONObject(this.guggyResult);
                        } else {
                            obj = new JSONObject(this.body);
                        }
                    } else {
                        obj = new JSONObject(this.body);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (obj != null) {
                    switch (type) {
                        case Delete:
                            this.messageData = new DeleteAction(obj);
                            break;
                        case Guggy:
                            this.messageData = new GuggyData(obj);
                            break;
                        case Voice:
                            this.messageData = new VoiceData(obj);
                            break;
                    }
                }
            }
        }

        return this.messageData;
    }

    /**
     * Only Voice and Guggy get their own labels, with Guggy reported as "gif"; every other type,
     * including Post and Delete, gives "text".
     */
    public static String getTypeString(Type type) {
        switch (type) {
            case Voice:
                return "voice";
            case Guggy:
                return "gif";
            default:
                return "text";
        }
    }

    /**
     * Flattens related objects to ids: the in-app receiver by id, the out-of-app receiver by
     * getAppId() and the sender by id, so sender must be non-null. Neither content nor messageData
     * is passed on.
     */
    public MutableChatMessage toMutable() {
        String inAppReceiverId = this.inappReceiver != null ? this.inappReceiver.id : null;
        String outappReceiverId = this.outappReceiver != null ? this.outappReceiver.getAppId() : null;
        return new MutableChatMessage(this.id, this.contextId, this.batchId, this.sender.id, inAppReceiverId, outappReceiverId, this.guggyResult, this.state, this.type, this.unknownType, this.createAt, this.localCreateAt, this.expiration, this.body, this.voicePlayed, this.mochaContentId, this.smsDeliveryFailurePhoneNumbers);
    }

    /**
     * Example: expiration 60000 and createAt 1000000 expires once the clock reaches 1060000; an
     * expiration of 0 never expires.
     */
    public boolean isExpired() {
        return this.expiration > 0L && this.expiration + this.createAt <= System.currentTimeMillis();
    }

    /**
     * Builds a new message that shares every other field by reference. data must be a Boolean for
     * ATTR_VOICE_PLAYED and a String for ATTR_GUGGY_RESULT, or the cast throws. The copy's
     * messageData starts null, so its getData() picks up a new guggyResult.
     */
    public ChatMessage cloneWithAttrUpdate(AttrUpdate attr, Object data) {
        boolean voicePlayed = this.voicePlayed;
        String guggyResult = this.guggyResult;
        switch (attr) {
            case ATTR_VOICE_PLAYED:
                voicePlayed = (Boolean) data;
                break;
            case ATTR_GUGGY_RESULT:
                guggyResult = (String) data;
                break;
        }

        return new ChatMessage(this.id, this.contextId, this.batchId, this.sender, this.inappReceiver, this.outappReceiver, guggyResult, this.state, this.type, this.unknownType, this.createAt, this.localCreateAt, this.expiration, this.body, voicePlayed, this.content, this.mochaContentId, this.smsDeliveryFailurePhoneNumbers);
    }

    /**
     * Common type of the parsed payloads; getDataType names the Type that a payload belongs to.
     */
    interface MessageData {
        ChatMessage.Type getDataType();
    }

    /**
     * The payload classes are inner (non-static) classes, so each instance keeps a reference to
     * its enclosing ChatMessage; their constructors are protected and are called from getData().
     */
    public class TextData implements MessageData {
        public final String text;

        protected TextData(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return "TextData [text=" + this.text + "]";
        }

        @Override
        public Type getDataType() {
            return Type.Text;
        }
    }

    public class VoiceData implements MessageData {
        public final String url;
        public final long duration;

        /**
         * A missing url gives null, and a missing duration gives 0 through optLong.
         */
        protected VoiceData(JSONObject obj) {
            String url = obj.optString("url", null);
            long duration = obj.optLong("duration");
            this.url = url;
            this.duration = duration;
        }

        @Override
        public String toString() {
            return "VoiceData [url=" + this.url + ", duration=" + this.duration + "]";
        }

        @Override
        public Type getDataType() {
            return Type.Voice;
        }
    }

    public class GuggyData implements MessageData {
        public final String reqId;
        public final String gif;
        public final String mp4;
        public final float width;
        public final float height;

        /**
         * A missing width or height defaults to 200, so the payload always has a size; missing
         * strings become null.
         */
        protected GuggyData(JSONObject obj) {
            String reqId = obj.optString("reqId", null);
            String gif = obj.optString("gif", null);
            String mp4 = obj.optString("mp4", null);
            float width = (float) obj.optDouble("width", 200.0D);
            float height = (float) obj.optDouble("height", 200.0D);
            this.reqId = reqId;
            this.gif = gif;
            this.mp4 = mp4;
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "GuggyData [reqId=" + this.reqId + "]";
        }

        @Override
        public Type getDataType() {
            return Type.Guggy;
        }
    }

    public class DeleteAction implements MessageData {
        public final String id;

        protected DeleteAction(JSONObject obj) {
            // Reads the target under "msgid"; null when absent, in which case getDeleteMessageId
            // falls back to the message's own id.
            String id = obj.optString("msgid", null);
            this.id = id;
        }

        @Override
        public String toString() {
            return "DeleteAction [id=" + this.id + "]";
        }

        @Override
        public Type getDataType() {
            return Type.Delete;
        }
    }

    /**
     * Chooses which of the two fields cloneWithAttrUpdate replaces.
     */
    public enum AttrUpdate {
        ATTR_VOICE_PLAYED,
        ATTR_GUGGY_RESULT
    }
}
