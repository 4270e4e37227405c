package co.s12e.one.common;

import android.app.Activity;
import android.content.Intent;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.model.User;

import com.facebook.CallbackManager;

/**
 * "Promote": invites the user's Facebook friends to the app. Without Facebook's invite dialog here
 * the invitation text (with the user's number) goes out through the share sheet; the callback
 * manager is the one the screen hands its activity results to.
 */
public class FacebookInviteAction {
    private final Activity activity;
    private final CallbackManager callbackManager;

    public FacebookInviteAction(Activity activity, CallbackManager callbackManager) {
        this.activity = activity;
        this.callbackManager = callbackManager;
    }

    public void show() {
        User user = App.getInstance().getCurrentUser();
        String phone = user == null || user.phoneNumber == null ? "" : user.phoneNumber;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.f_forward_by_app_share, phone));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.p11_title)));
        Analytics.getInstance().track("facebook.invite", null, true);
    }
}
