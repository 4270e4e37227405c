/*
 * Bottom-anchored, full-width dialog with a close button and an add-contacts button. The add
 * button starts AddContactsActivity for a result, marks it as opened in AppSettings and then
 * dismisses the dialog. Both buttons send an analytics event. A listener given through
 * setDismissListener is told of each dismissal through onDismiss.
 */
package co.s12e.one.v2.features.MFS;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;

public class MFSFilterLockedDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the no-title style and the BottomDialog theme in onCreate so they take effect
        // before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Forwards every dismissal, whether it comes from a button or from an outside tap.
        if(dismissListener != null)
        {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Outside taps dismiss the dialog.
        getDialog().setCanceledOnTouchOutside(true);

        // Only a listener set before the view is created is handed to the dialog here; onDismiss
        // forwards to it in any case.
        if(dismissListener != null)
        {
            getDialog().setOnDismissListener(dismissListener);
        }

        View rootView = inflater.inflate(R.layout.mfs_filter_locked_tip_dialog_view, container, false);

        bindButtons(rootView);

        return rootView;
    }

    private void bindButtons(View rootView)
    {
        View closeBtn = rootView.findViewById(R.id.close_button);
        View addMoreBtn = rootView.findViewById(R.id.add_more_button);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDialog may return null, so the dismissal is guarded.
                if(getDialog() != null)
                {
                    getDialog().dismiss();
                }

                Analytics.getInstance().track("mfs.teaser.close", null, true);
            }
        });

        addMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), AddContactsActivity.class);

                // Started from the fragment, so the result is routed to this fragment and not to
                // the hosting activity.
                startActivityForResult(intent, 4092);

                AppSettings.getInstance().markAddContactsOpened();

                if(getDialog() != null)
                {
                    getDialog().dismiss();
                }

                Analytics.getInstance().track("mfs.teaser.add_contacts", null, true);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Window attributes are set in onStart, once the dialog window exists, to stretch it to
        // full width, size it to its content and pin it to the bottom.
        Window window = getDialog().getWindow();
        if(window != null)
        {
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.gravity = Gravity.BOTTOM;
            window.setAttributes(windowParams);
        }
    }

    private DialogInterface.OnDismissListener dismissListener;

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
