/*
 * register and unregister each keep a flag, so repeating either does nothing, and both do nothing
 * without a context. The listener hears onStarted and onStopped only when the state really
 * changes. Each SMS broadcast is scanned message by message, and the first message holding a code
 * ends the scan.
 */
package co.s12e.one.v2.features.Authorization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens for incoming SMS while registered and hands the 4-digit verification code of a message
 * ("Your verification code is 1234") to its listener, on the main thread.
 */
public class SmsCodeReceiver extends BroadcastReceiver {
    public interface SmsCodeListener {
        void onStarted();

        void onStopped();

        void onCodeReceived(String code);
    }

    /**
     * Exactly four digits with no digit on either side: "code 1234." gives 1234, while "12345"
     * gives no match.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4})(?!\\d)");

    private Context context;
    private SmsCodeListener listener;
    private boolean registered;

    public SmsCodeReceiver(Context context) {
        this.context = context;
    }

    /**
     * With null, later register and unregister calls do nothing.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(SmsCodeListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (registered || context == null) {
            return;
        }
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // High priority puts this receiver early among those given the SMS broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(this, filter);
        registered = true;
        if (listener != null) {
            listener.onStarted();
        }
    }

    public void unregister() {
        if (!registered || context == null) {
            return;
        }
        try {
            // If the context has already dropped the receiver, the IllegalArgumentException is
            // ignored and the state still resets.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // already gone with its context
        }
        registered = false;
        if (listener != null) {
            listener.onStopped();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each SmsMessage is searched on its own, so the code has to sit whole inside one of them.
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        for (SmsMessage message : messages) {
            String code = message == null ? null : extractCode(message.getMessageBody());
            if (code != null) {
                if (listener != null) {
                    listener.onCodeReceived(code);
                }
                // Only the first code found is passed on, even if a later message holds another.
                return;
            }
        }
    }

    /** The first 4-digit number in the text, or null. */
    public static String extractCode(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = CODE.matcher(text);
        // find scans from the left, so "1234 or 5678" gives "1234".
        return matcher.find() ? matcher.group(1) : null;
    }
}
