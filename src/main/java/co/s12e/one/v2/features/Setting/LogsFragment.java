/*
 * Shows the app's log text and offers delete and upload from the options menu. Reading, deleting
 * and uploading all go through LogManager, and each finished operation reloads the text through
 * refreshLogText. The deleting and uploading flags each guard one confirmation dialog and the
 * operation it starts. A second tap on the same action is ignored until cancel, the negative
 * button or the operation's callback clears its flag.
 */
package co.s12e.one.v2.features.Setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.core.logs.LogManager;
import co.s12e.one.core.logs.LogUploadCallback;
import co.s12e.one.utils.LogUtils;
import co.s12e.one.v2.view.activity.BaseFragment;

public class LogsFragment extends BaseFragment {

    private TextView logView;

    /**
     * Set while a delete is being confirmed or running, so that only one is started.
     */
    private boolean deleting;
    private boolean uploading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's menu, and with it delete and upload, would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_logs, container, false);
        logView = (TextView) view.findViewById(R.id.log_text_view);
        refreshLogText();

        LogUtils.init(getContext());

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as handled; only ids other than delete and upload fall through to the superclass.
        boolean handled = true;

        int id = item.getItemId();
        if (id == R.id.action_delete) {
            confirmDeleteLogs();
        } else if (id == R.id.action_upload) {
            confirmUploadLogs();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void refreshLogText() {
        final LogManager logManager = LogManager.getInstance();
        // Reads the log file at the path LogManager currently reports and replaces the whole
        // TextView text with it. After a delete or upload, the view therefore shows the file as it
        // now stands.
        logManager.execute(new Runnable() {
            @Override
            public void run() {
                logView.setText(in.srain.cube.c.a_2.a(logManager.getLogFile().getAbsolutePath()));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.log, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected void confirmDeleteLogs() {
        if (!deleting) {
            // Set before the dialog is shown, so taps while it is open or while deletion runs do
            // nothing.
            deleting = true;

            new AlertDialog.Builder(getActivity())
                    .setMessage("Do you delete all logs?")
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            deleting = false;
                        }
                    })
                    .setPositiveButton(R.string.t_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LogManager.getInstance().deleteLogs(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing the flag here, not on the click, keeps delete
                                    // blocked until LogManager reports that the deletion is done.
                                    deleting = false;
                                    refreshLogText();
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.t_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            deleting = false;
                        }
                    }).create().show();
        }
    }

    protected void confirmUploadLogs() {
        if (!uploading) {
            // Same guard as for deleting, but kept separate, so a delete and an upload are each
            // limited to one at a time on their own.
            uploading = true;
            new AlertDialog.Builder(getActivity())
                    .setMessage("Upload logs")
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            uploading = false;
                        }
                    })
                    .setPositiveButton(R.string.t_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            LogManager.getInstance().uploadLogs(new LogUploadCallback() {
                                @Override
                                public void onUploadFinished(boolean succeed) {
                                    // The flag is cleared and the text reloaded whether or not the
                                    // upload succeeded; succeed is not read.
                                    uploading = false;
                                    refreshLogText();
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.t_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            uploading = false;
                        }
                    }).create().show();
        }
    }
}
