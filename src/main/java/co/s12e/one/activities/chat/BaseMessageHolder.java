/*
 * Binds one chat message into a reusable row view and wires its gestures. bind stores the message
 * that the long-press listener reads, fades rows still sending, and for voice messages installs a
 * tap handler. That handler asks the chat page's voice callback whether this message id is playing
 * or loading: if so it stops it, otherwise it plays from the source getVoiceSource reads out of
 * the JSON body.
 */
package co.s12e.one.activities.chat;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import co.s12e.one.R;
import co.s12e.one.common.DeprecatedActivity;
import co.s12e.one.utils.ClipboardUtils;
import co.s12e.one.v2.model.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message row: a voice message plays or stops on tap, a long press copies a text message,
 * and a message still being sent shows faded.
 */
public class BaseMessageHolder extends RecyclerView.ViewHolder {
    protected final DeprecatedActivity activity;
    protected final String chatId;
    protected final String chatTitle;
    protected final ChatPage.VoiceMessageCallback voiceCallback;
    protected final boolean isMine;
    protected ChatMessage message;

    /**
     * One listener per holder; it reads the message field when pressed, so it always follows the
     * last bind, and returns false (not consumed) for a missing, non-text or empty message.
     */
    protected final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (message == null || message.type != ChatMessage.Type.Text || TextUtils.isEmpty(message.body)) {
                return false;
            }
            ClipboardUtils.copyToClipboard(message.body);
            Toast.makeText(v.getContext(), R.string.chat_message_copied, Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    public BaseMessageHolder(View itemView, DeprecatedActivity activity, String chatId, String chatTitle, ChatPage.VoiceMessageCallback callback, boolean isMine) {
        super(itemView);
        this.activity = activity;
        this.chatId = chatId;
        this.chatTitle = chatTitle;
        this.voiceCallback = callback;
        this.isMine = isMine;
    }

    public void bind(final ChatMessage message) {
        this.message = message;
        // Set on every bind, not only for Sending, because a recycled holder would otherwise keep
        // the 0.5 alpha of an earlier message.
        itemView.setAlpha(message.state == ChatMessage.State.Sending ? 0.5f : 1f);
        if (message.type == ChatMessage.Type.Voice) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap on a playing or loading voice stops it, so the row toggles.
                    if (voiceCallback.isVoicePlaying(message.id) || voiceCallback.isVoiceLoading(message.id)) {
                        voiceCallback.onVoiceStop();
                    } else {
                        String source = getVoiceSource(message);
                        // A body with neither a url nor a file, or one that is not JSON, gives
                        // null and the tap does nothing.
                        if (source != null) {
                            voiceCallback.onVoicePlay(message, source);
                        }
                    }
                }
            });
        } else {
            // A recycled holder may still carry a voice tap handler, so other rows clear it and
            // their clickable flag.
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
        }
    }

    /**
     * Where the voice is: its uploaded "url", else the recorded "file" of a message sent from
     * here. Null when the body tells neither.
     */
    static String getVoiceSource(ChatMessage message) {
        try {
            JSONObject body = new JSONObject(message.body);
            // An empty url falls back too: {"url":"","file":"a.m4a"} gives "a.m4a".
            String url = body.optString("url", null);
            return !TextUtils.isEmpty(url) ? url : body.optString("file", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
