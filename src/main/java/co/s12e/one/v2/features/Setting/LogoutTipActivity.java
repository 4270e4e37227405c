/*
 * Shows a dialog that cannot be cancelled and tells the user they were signed out. OK calls
 * LocationProvider.logout, and a LogoutEvent received while the activity is started opens
 * AuthorizeActivity with a cleared task and closes this screen. launch starts the activity from
 * whatever screen ActivityTracker reports as current. Back is ignored, so OK is the only way out.
 */
package co.s12e.one.v2.features.Setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import co.s12e.one.R;
import co.s12e.one.core.tracking.ActivityTracker;
import co.s12e.one.event.LogoutEvent;
import co.s12e.one.provider.LocationProvider;
import co.s12e.one.v2.features.Authorization.AuthorizeActivity;
import co.s12e.one.v2.view.activity.BaseActivity;

import de.greenrobot.event.EventBus;

public class LogoutTipActivity extends BaseActivity {
    EventBus eventBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);

        new AlertDialog.Builder(this).setMessage(R.string.msg_logout_passive)
                .setCancelable(false)
                .setPositiveButton(R.string.t_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LocationProvider.getInstance().logout();
                    }
                }).create().show();
    }

    public static void launch() {
        Context context = ActivityTracker.getInstance().getCurrentActivity();
        // The current activity serves as the Context, so the tip starts in its task. When no
        // activity is current, the tip is not shown.
        if (context != null) {
            context.startActivity(new Intent(context, LogoutTipActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // disable back
    }

    @Override
    protected void onStart() {
        super.onStart();
        eventBus.register(this);
    }

    @Override
    protected void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    /**
     * Received only between onStart and onStop.
     */
    public void onEvent(LogoutEvent e) {
        AuthorizeActivity.startClearTask(this);
        finish();
    }
}
