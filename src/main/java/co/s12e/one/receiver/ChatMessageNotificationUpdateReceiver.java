/*
 * Handles a broadcast naming a chat message by its relationId extra: it looks the message up,
 * deletes it when expired, refreshes its sender's contact entry and posts a ChatMessageIdsEvent
 * carrying that id so listeners can update. An id that finds no message does nothing beyond the
 * debug log.
 */
package co.s12e.one.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.s12e.one.events.ChatMessageIdsEvent;
import co.s12e.one.notifications.ContactManager;
import co.s12e.one.managers.ChatMessageRepository;
import co.s12e.one.logging.Logger;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.ChatMessageStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcast receiver will delete expired chat message, and update UI.
 */
public class ChatMessageNotificationUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String chatMessageId = intent.getStringExtra("relationId");
        // Logs the milliseconds since the timestamp in the test-expiration-delay extra; with that
        // extra absent the default 0 makes the figure the current epoch time.
        Logger.getInstance().debug("ChatMessageNotificationUpdateReceiver", "expiration delay:%s",
                System.currentTimeMillis() - intent.getLongExtra("test-expiration-delay", 0));

        ChatMessage message = ChatMessageRepository.getInstance().findById(chatMessageId);
        if (message != null) {

            if (message.isExpired()) {
                ChatMessageStore.deleteChatMessagesBy(message.id, 0).toBlocking().first();
            }
            ContactManager.refresh(message.sender.id, false);
            
            List<String> messageIds = new ArrayList<>();
            messageIds.add(message.id);
            EventBus.getDefault().post(new ChatMessageIdsEvent(messageIds));
        }

    }
}
