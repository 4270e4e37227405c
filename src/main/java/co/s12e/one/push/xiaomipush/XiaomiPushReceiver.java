/*
 * Receives Xiaomi push SDK callbacks, forwards message contents and registration results to the
 * shared push handler, and keeps static state that other code can poll: a registration ID, a
 * pending page name and a three-state forward flag. Pass-through messages and arrived
 * notifications both hand their content to the handler, then record the page named in their extras
 * and mark the forward pending. Static methods let callers test the page, mark the forward handled
 * and clear the page. Platform detection is a separate check of the ROM that is cached lazily.
 */
package co.s12e.one.push.xiaomipush;

import android.content.Context;

import co.s12e.one.common.PushErrorCode;
import co.s12e.one.logging.Logger;
import co.s12e.one.push.PushManager;
import co.s12e.one.utils.RomUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class XiaomiPushReceiver extends PushMessageReceiver {
    static enum PlatformType {
        Undefined, Android, Xiaomi
    }

    /**
     * Undefined means not yet checked; isXiaomiPlatform resolves it on first use and keeps the
     * answer for the life of the process.
     */
    private static PlatformType platform = PlatformType.Undefined;
    private static String registrationId;

    public static boolean isXiaomiPlatform() {
        if (platform == PlatformType.Undefined) {
            if (RomUtils.isXiaomiRom()) {
                platform = PlatformType.Xiaomi;
            } else {
                platform = PlatformType.Android;
            }
        }
        return platform == PlatformType.Xiaomi;
    }

    public static boolean isNotifyPage() {
        return "notifyPage".equals(pendingPage);
    }

    public static boolean isChatList() {
        return "chatList".equals(pendingPage);
    }

    public static void clearPendingPage() {
        pendingPage = null;
    }

    /**
     * Only values 1 and 2 are ever assigned in this class, so once the flag leaves idle it does
     * not return to 0 here.
     */
    private static int forwardState = 0; // 0 is idle, 1 is pending, 2 is handled;

    public static void markForwardHandled() {
        XiaomiPushReceiver.forwardState = 2;
    }


    public static boolean isForwardIdle() {
        return XiaomiPushReceiver.forwardState == 0;
    }

    public static void markForwardPending() {
        XiaomiPushReceiver.forwardState = 1;
    }

    public static boolean isForwardPending() {
        return XiaomiPushReceiver.forwardState == 1;
    }

    /**
     * Null when no page was found or after clearPendingPage; isNotifyPage and isChatList compare
     * it by exact string.
     */
    private static String pendingPage;

    public static String notifyForegroundKey = "notify_foreground";
    /**
     * Searched for inside the notify_foreground extra string, not looked up as a top-level extra.
     */
    public static String pageForwardKey = "S.page_forward_xiaomi";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logger.getInstance().info("XiaomiPush", "onReceivePassThroughMessage message=%s", message);
        PushManager.getInstance().getPushHandler().onMessageReceived(context, message.getContent());
        // Runs after the handler returns, so if the handler throws, no page is stored and the
        // forward is not marked.
        storePageForward(message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // A click only logs; the handler is not called and no page is stored here.
        Logger.getInstance().info("XiaomiPush", "onNotificationMessageClicked message=%s", message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Logger.getInstance().info("XiaomiPush", "onNotificationMessageArrived message=%s", message);
        PushManager.getInstance().getPushHandler().onMessageReceived(context, message.getContent());
        storePageForward(message);
    }

    private void storePageForward(MiPushMessage message) {
        String foregroundInfo = (String) message.getExtra().get(notifyForegroundKey);
        // For an extra "a=1;S.page_forward_xiaomi=chatList" this yields "chatList"; a missing
        // extra yields null and wipes any earlier page.
        String forwardTo = extractExtraValue(foregroundInfo, pageForwardKey);
        pendingPage = forwardTo;
        // The forward is marked pending even when no page was found, so isForwardPending can be
        // true while pendingPage is null.
        markForwardPending();
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Logger.getInstance().info("XiaomiPush", "onCommandResult  message=%s", message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Only the register command is acted on: result code 0 stores the first argument as the
        // ID, and any other code clears it. Unlike onReceiveRegisterResult, this method does not
        // notify the handler.
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                registrationId = cmdArg;
            } else {
                registrationId = null;
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Logger.getInstance().info("XiaomiPush", "onReceiveRegisterResult message=%s", message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // With no arguments cmdArg is null, so a successful register would store and forward a
        // null ID.
        String cmdArg = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // On success the ID is sent to the handler as the token; on failure the numeric code
            // is sent as text, so code 22 becomes "22" under PUSH_XIAOMI_ERROR.
            if (message.getResultCode() == 0L) {
                registrationId = cmdArg;
                PushManager.getInstance().getPushHandler().onTokenReceived(registrationId);
            } else {
                registrationId = null;
                PushManager.getInstance().getPushHandler().onPushError(PushErrorCode.PUSH_XIAOMI_ERROR, String.valueOf(message.getResultCode()));
            }
        }
    }

    // Returns the value of the last "key=value" entry (separated by ';') that contains the key.
    private static String extractExtraValue(String foregroundInfo, String key) {
        if (foregroundInfo == null) {
            return null;
        }
        String[] keyValues = foregroundInfo.split(";");
        String value = null;
        if (keyValues != null && keyValues.length > 0) {
            // Scanning from the end returns the last matching entry. The test is a substring
            // match, so an entry whose key or value merely contains the key also counts; for
            // "x=1;S.page_forward_xiaomi=notifyPage", index 1 is checked first and "notifyPage" is
            // returned.
            for (int i = keyValues.length - 1; i >= 0; i--) {
                String keyValue = keyValues[i];
                if (keyValue.contains(key)) {
                    String[] reversKeyValues = keyValue.split("=");
                    // Entries that do not split into exactly two parts are skipped and the scan
                    // goes on; "key=" splits into one part and "key=a=b" into three, so both are
                    // ignored.
                    if (reversKeyValues != null && reversKeyValues.length == 2) {
                        value = reversKeyValues[1];
                        break;
                    }
                }
            }
        }
        return value;
    }
}
