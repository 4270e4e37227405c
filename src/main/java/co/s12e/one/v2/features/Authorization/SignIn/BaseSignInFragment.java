/*
 * Shared finishing steps for the sign-in screens. After a successful sign-in it either queues a
 * friends sync and a friends fetch when online, or goes straight to the app when offline. Both
 * ways out clear the needs-sign-in flag, start the next activity and finish the host with
 * RESULT_OK. On resume it defers refilling, focusing and the button refresh to a posted runnable,
 * and prefillFields is an empty hook that pages override.
 */
package co.s12e.one.v2.features.Authorization.SignIn;

import android.app.Activity;
import android.content.Intent;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.utils.ConnectivityUtils;
import co.s12e.one.v2.features.AppLauncher.AppLaunchActivity;
import co.s12e.one.v2.features.Authorization.BaseAuthorizeFragment;
import co.s12e.one.v2.features.FTUE.NewUserActionsActivity;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.network.FetchFriendsRequest;
import co.s12e.one.v2.network.FriendsSyncRequest;

import java.util.List;

public class BaseSignInFragment extends BaseAuthorizeFragment {

    /**
     * When online, the activity stays open so that a subclass can pick the next screen later;
     * SignInPage does this when it receives a FriendRequestsEvent.
     */
    protected void proceedAfterSignIn() {
        if (ConnectivityUtils.isOnline()) {
            App.getInstance().getRequestQueue().enqueue(new FriendsSyncRequest());
            requestProfile();
        } else {
            launchAppAndFinish();
        }
    }

    protected void requestProfile() {
        App.getInstance().getRequestQueue().enqueue(new FetchFriendsRequest());
    }

    protected void launchAppAndFinish() {
        AppSettings.getInstance().setNeedsSignIn(false);
        startActivity(new Intent(getActivity(), AppLaunchActivity.class));
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    protected void openNewUserActions(List<FriendRequest> friendRequests) {
        AppSettings.getInstance().setNeedsSignIn(false);
        startActivity(NewUserActionsActivity.createIntent(getActivity(), NewUserActionsActivity.LaunchSource.SignIn, friendRequests));
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the view so the three steps run after onResume returns. Their order matters:
        // fields are filled before focus and button state are worked out from them.
        getView().post(new Runnable() {
            @Override
            public void run() {
                prefillFields();
                focusCurrentField();
                refreshButtonState();
            }
        });
    }

    public void prefillFields() {

    }
}
