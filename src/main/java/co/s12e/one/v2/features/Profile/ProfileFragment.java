/*
 * Shows another user's profile through a ProfilePresenter and, for friends, offers to delete the
 * contact. onCreate reads the user from the "user_entry" argument, checks once whether they are a
 * friend, injects this fragment and the presenter, and sets the title; onCreateView binds the
 * presenter and starts its load. Deletion asks for confirmation, shows a progress dialog and
 * queues a ContactDeleteEvent. The result events, handled on the main thread while the fragment is
 * started, dismiss the dialog and either show a toast or close the screen.
 */
package co.s12e.one.v2.features.Profile;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.databinding.ProfileOtherBinding;
import co.s12e.one.events.ContactActionResultEvent;
import co.s12e.one.events.FriendRequestResultEvent;
import co.s12e.one.tasks.ContactDeleteEvent;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.DialogUtils;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.view.activity.BaseFragment;

import java.util.HashMap;

public class ProfileFragment extends BaseFragment {

    de.greenrobot.event.EventBus eventBus;

    private ProfileOtherBinding binding;

    private ProfilePresenter presenter;
    private User user;
    private boolean isFriend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding a User under "user_entry", which is how ProfileInfoActivity
        // passes it.
        user = getArguments().getParcelable("user_entry");
        // The friend state is read only here. It sets the presenter's flag and decides whether the
        // delete menu appears, and it is not refreshed later.
        isFriend = FriendRequestRepository.getInstance().isFriend(user.id);

        getComponent().inject(this);

        presenter = new ProfilePresenter((BaseActivity) getActivity(), user, isFriend);
        getComponent().inject(presenter);

        showUserTitle();
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_profile_other, container, false);
        binding.setPresenter(presenter);
        // load runs each time the view is created, not only once per fragment.
        presenter.load();
        return binding.getRoot();
    }

    private void showUserTitle() {
        setTitle2(user.name);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Non-friends get no menu items from this fragment, so action_delete can only be chosen
        // for a friend.
        if(isFriend) {
            inflater.inflate(R.menu.friend_profile, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                confirmDeleteContact();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void confirmDeleteContact() {
        DialogUtils.showConfirmDialog(getActivity(), R.string.c_delete_contact,
                new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                        ((BaseActivity)getActivity()).showProgressDialog(R.string.t_updating);
                        // The progress dialog stays up until one of the result handlers below
                        // dismisses it.
                        App.getInstance().getRequestQueue().enqueue(new ContactDeleteEvent(user.id));
                        // out_app_contact is set when the id belongs to an address-book contact.
                        boolean isInviteContact = AddressBookContact.isAddressBookContactId(user.id);

                        HashMap<String, String> params = new HashMap<>();
                        params.put("out_app_contact", Analytics.toFlag(isInviteContact));
                        params.put("is_mocha", Analytics.toFlag(user.isMocha()));
                        Analytics.getInstance().track("friend_profile.delete", params, true);
                    }

                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is registered only between onStart and onStop, so results posted while it
        // is stopped are not delivered here and do not dismiss the dialog.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    public void onEventMainThread(FriendRequestResultEvent event) {
        ((BaseActivity)getActivity()).dismissProgressDialog();
        // Both result handlers dismiss the dialog for any value; only the values tested take
        // further action.
        if(event.getName() == 10) {
            presenter.notifyPropertyChanged(19);
        } else if(event.getName() == 11) {
            showLongToast(R.string.t_send_failed);
        }
    }

    public void onEventMainThread(ContactActionResultEvent event) {
        ((BaseActivity)getActivity()).dismissProgressDialog();
        // Only a result of 0 closes the screen, after the confirmation toast; -1 shows the failure
        // toast and leaves the profile open.
        if (event.getName() == -1) {
            showLongToast(R.string.t_send_failed);
        } else if (event.getName() == 0) {
            showLongToast(R.string.l_action_finish_select);
            getActivity().finish();
        }
    }
}
