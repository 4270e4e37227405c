package co.s12e.one.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import co.s12e.one.R;

/**
 * The dialog that picks how long a content or message lives: never, or one of a few spans. The
 * listener gets the span in days, hours and minutes and in milliseconds (0 = never).
 */
public class ExpirationPicker {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** The spans offered, in milliseconds; 0 first = never. */
    static final long[] CHOICES = {0, 5 * MINUTE, 30 * MINUTE, HOUR, 6 * HOUR, DAY, 3 * DAY, 7 * DAY};

    public interface ExpirationListener {
        void onExpirationSet(long days, long hours, long minutes, long millis);
    }

    public static AlertDialog show(Context context, long currentMillis, final ExpirationListener listener) {
        String[] labels = new String[CHOICES.length];
        int checked = 0;
        for (int i = 0; i < CHOICES.length; i++) {
            labels[i] = label(context, CHOICES[i]);
            if (CHOICES[i] == currentMillis) {
                checked = i;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.expiration_picker_title)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long millis = CHOICES[which];
                        listener.onExpirationSet(millis / DAY, (millis % DAY) / HOUR, (millis % HOUR) / MINUTE, millis);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    /** "Never", "5 minutes", "1 hours", "3 days" (the largest whole unit). */
    public static String label(Context context, long millis) {
        if (millis <= 0) {
            return context.getString(R.string.p17_expiration_default);
        }
        if (millis % DAY == 0) {
            return context.getString(R.string.p17_expiration_days, (int) (millis / DAY));
        }
        if (millis % HOUR == 0) {
            return context.getString(R.string.p17_expiration_hour, (int) (millis / HOUR));
        }
        return context.getString(R.string.p17_expiration_mins, (int) (millis / MINUTE));
    }
}
