package co.s12e.one.v2.features.MainPage;

import android.databinding.BaseObservable;
import android.text.format.DateUtils;

import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.ChatThread;

/**
 * One row of the chat thread list: what the row shows of its thread, and the tap on it.
 */
public class ChatThreadItemModel extends BaseObservable {

    public interface ChatThreadSelectListener {
        void onChatThreadClicked(ChatThread chatThread);
    }

    private ChatThread chatThread;
    private final ChatThreadSelectListener listener;

    public ChatThreadItemModel(ChatThread chatThread, ChatThreadSelectListener listener) {
        this.chatThread = chatThread;
        this.listener = listener;
    }

    public ChatThread getChatThread() {
        return chatThread;
    }

    public void setChatThread(ChatThread chatThread) {
        this.chatThread = chatThread;
        notifyChange();
    }

    public String getName() {
        return chatThread.chatContext != null ? chatThread.chatContext.getUserName() : chatThread.id;
    }

    public String getAvatar() {
        return chatThread.chatContext != null ? chatThread.chatContext.getAvatar() : null;
    }

    /** The draft when there is one, else the last message's text, or its kind for other types. */
    public String getMessageText() {
        if (chatThread.draft != null && !chatThread.draft.isEmpty()) {
            return chatThread.draft;
        }
        ChatMessage last = chatThread.lastChatMessage;
        if (last == null) {
            return "";
        }
        return last.type == ChatMessage.Type.Text ? last.body : "[" + last.type.name() + "]";
    }

    public String getTimeText() {
        return chatThread.timestamp > 0
                ? DateUtils.getRelativeTimeSpanString(chatThread.timestamp).toString() : "";
    }

    /** The unread count, "" when none. */
    public String getUnreadText() {
        return chatThread.unread > 0 ? String.valueOf(chatThread.unread) : "";
    }

    public void onClick() {
        listener.onChatThreadClicked(chatThread);
    }
}
