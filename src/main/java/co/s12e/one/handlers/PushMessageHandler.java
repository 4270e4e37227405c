package co.s12e.one.handlers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.ChatSessionHelper;
import co.s12e.one.common.PushErrorCode;
import co.s12e.one.core.config.PreferenceStore;
import co.s12e.one.logging.Logger;
import co.s12e.one.managers.NotificationCenter;
import co.s12e.one.notifications.ContactManager;
import co.s12e.one.push.PushTokenRequest;
import co.s12e.one.services.ChatService;
import co.s12e.one.services.OutAppViewService;
import co.s12e.one.session.UserSession;
import co.s12e.one.v2.AnalyticsEvents;
import co.s12e.one.v2.notification.AppNotification;

import org.json.JSONObject;

/**
 * What the app does with push tokens, messages and errors. The token is kept ("push_token") and
 * given to the backend when signed in. A message is JSON {type,id?,title?,text?,request_id?}:
 * "friend_request" shows the request's notification with its buttons; "chat" starts ChatService,
 * which fetches the chat's messages and refreshes its notification; "poll" hands the poll (its
 * content_id) to OutAppViewService, which shows it outside the app; any other (a note) syncs the
 * notifications up to its id and shows it, a tap opening the notification center.
 */
public class PushMessageHandler {
    private static final PushMessageHandler INSTANCE = new PushMessageHandler();

    public static PushMessageHandler getInstance() {
        return INSTANCE;
    }

    public void onTokenReceived(String token) {
        Logger.getInstance().info("push", "token %s", token);
        PreferenceStore.getInstance().putString("push_token", token);
        if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) {
            App.getInstance().getRequestQueue().enqueue(new PushTokenRequest(token));
        }
    }

    public void onMessageReceived(Context context, String message) {
        Logger.getInstance().info("push", "message %s", message);
        context = context != null ? context : App.getContext();
        JSONObject push;
        try {
            push = new JSONObject(message);
        } catch (Exception e) {
            Logger.getInstance().warn("push", "not a push message: %s", message);
            return;
        }
        String type = push.optString("type");
        if ("friend_request".equals(type)) {
            ContactManager.showFriendRequest(push.optString("request_id"), push.optString("title"), push.optString("text"));
        } else if ("chat".equals(type)) {
            context.startService(new Intent(context, ChatService.class));
        } else if ("poll".equals(type)) {
            context.startService(new Intent(context, OutAppViewService.class)
                    .addCategory(AnalyticsEvents.IntentCategories.OUT_APP_POLL).putExtra("poll", push.optString("content_id")));
        } else {
            if (push.has("id")) {
                ChatSessionHelper.syncNotifications(push.optLong("id"));
            }
            NotificationCenter.getInstance().show(new AppNotification.NotificationBuilder()
                    .setTitle(push.optString("title", null))
                    .setText(push.optString("text"))
                    .setTimestamp(System.currentTimeMillis())
                    .setCreatedAt(System.currentTimeMillis())
                    .setType(type)
                    .build());
        }
    }

    public void onPushError(PushErrorCode code, String reason) {
        Logger.getInstance().info("push", "error %s: %s", code, reason);
    }
}
