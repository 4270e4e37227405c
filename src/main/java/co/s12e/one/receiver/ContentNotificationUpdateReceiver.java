/*
 * Reads the chat message id from the relationId extra, looks up the content under that id and
 * reports it to ChatEventTracker as expired when the content is either missing or expired;
 * otherwise it does nothing.
 */
package co.s12e.one.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.s12e.one.notifications.ChatEventTracker;
import co.s12e.one.data.ContentRepository;
import co.s12e.one.v2.model.Content;

/**
 * Broadcast receiver will handle missing or expired content.
 */
public class ContentNotificationUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String chatMessageId = intent.getStringExtra("relationId");
        Content content = ContentRepository.getInstance().getContent(chatMessageId);
        if (content == null || content.isExpired()) {
            ChatEventTracker.getInstance().onContentExpired(chatMessageId);
        }
    }
}
