package co.s12e.one.v2.widgets.country;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Lets the user pick the country of a phone number. The pick goes to the selection listener, and
 * the dismiss listener hears when the dialog closes (picked or not).
 */
public class CountryCodeDialog extends DialogFragment {
    private CountryAdapter.OnCountrySelectedListener selectedListener;
    private DialogInterface.OnDismissListener dismissListener;

    public CountryCodeDialog() {
    }

    public CountryCodeDialog(CountryAdapter.OnCountrySelectedListener selectedListener,
                             DialogInterface.OnDismissListener dismissListener) {
        this.selectedListener = selectedListener;
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored by the system without the listeners of the page that opened it: it closes, and
        // the page opens a new one.
        if (selectedListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CountryAdapter adapter = new CountryAdapter(getActivity(), Country.getAll(getActivity()));
        return new AlertDialog.Builder(getActivity())
                .setTitle(co.s12e.one.R.string.country_code_dialog_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (selectedListener != null) {
                            selectedListener.onCountrySelected(adapter.getItem(which));
                        }
                    }
                })
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
