package co.s12e.one.v2.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * A dialog with one text field (hint and first text given) and OK / Cancel; OK hands the text to
 * the listener. Returns the field, so the caller can watch the typing.
 */
public class TextInputDialog {

    public interface OnTextEnteredListener {
        void onTextEntered(String text);
    }

    public static EditText show(Activity activity, int hintRes, String text, final OnTextEnteredListener listener) {
        final EditText input = new EditText(activity);
        input.setHint(hintRes);
        input.setSingleLine(true);
        if (text != null) {
            input.setText(text);
            input.setSelection(text.length());
        }
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        input.setPadding(padding, padding, padding, padding);
        new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onTextEntered(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return input;
    }
}
