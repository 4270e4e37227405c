package co.s12e.one.utils;

import android.content.Context;

import co.s12e.one.R;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * The app's small yes/no dialogs: the callback's onPositive / onNegative hear the answer.
 */
public class DialogUtils {
    private DialogUtils() {
    }

    /** Asks the question with OK and Cancel. */
    public static MaterialDialog showConfirmDialog(Context context, String message, MaterialDialog.ButtonCallback callback) {
        return new MaterialDialog.Builder(context)
                .content(message)
                .positiveText(R.string.t_ok)
                .negativeText(R.string.t_cancel)
                .callback(callback)
                .show();
    }

    public static MaterialDialog showConfirmDialog(Context context, int messageRes, MaterialDialog.ButtonCallback callback) {
        return showConfirmDialog(context, context.getString(messageRes), callback);
    }

    /** Tells the message; OK goes on, Cancel stays. Not dismissed by touching outside. */
    public static MaterialDialog showDialog(Context context, String message, MaterialDialog.ButtonCallback callback) {
        return new MaterialDialog.Builder(context)
                .content(message)
                .positiveText(R.string.t_ok)
                .negativeText(R.string.t_cancel)
                .cancelable(false)
                .callback(callback)
                .show();
    }

    /** Tells the title and message with a single button. */
    public static MaterialDialog showAlert(Context context, String title, String message, String button) {
        return new MaterialDialog.Builder(context)
                .title(title)
                .content(message)
                .positiveText(button)
                .show();
    }
}
