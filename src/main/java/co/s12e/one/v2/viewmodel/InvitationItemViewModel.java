package co.s12e.one.v2.viewmodel;

import android.databinding.BaseObservable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import co.s12e.one.App;
import co.s12e.one.tasks.SendFriendRequest;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.event.SendFailedEvent;
import co.s12e.one.v2.model.AddressBookInvitation;
import co.s12e.one.v2.model.AddressBookInvitationStore;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * One address-book contact the user can invite to the app by SMS: the name (with the matched
 * query), the number, and an invite button that is off once the contact was invited.
 */
public class InvitationItemViewModel extends BaseObservable {
    public interface InvitationActionListener {
        /** The invitation was sent: the list shows newInvitation (invited) in place of the old. */
        void replaceInvitation(AddressBookInvitation oldInvitation, AddressBookInvitation newInvitation);
    }

    /** Filled by ActivityComponent.inject. */
    Analytics tracker;

    private final InvitationActionListener listener;
    private AddressBookInvitation invitation;
    private String query;
    /** The numbers whose invitation is on its way to the backend, whichever rows show them now. */
    private static final Set<String> sending = Collections.synchronizedSet(new HashSet<String>());

    public InvitationItemViewModel(AddressBookInvitation invitation, InvitationActionListener listener, String query) {
        this.listener = listener;
        bind(invitation, query);
    }

    public void bind(AddressBookInvitation invitation, String query) {
        this.invitation = invitation;
        this.query = query;
        notifyChange();
    }

    public AddressBookInvitation getInvitation() {
        return invitation;
    }

    public String getName() {
        return invitation.contactName;
    }

    public String getPhoneNumber() {
        return invitation.phoneNumber;
    }

    public String getAvatar() {
        return invitation.avatar;
    }

    /** The search this row was found by, or null. */
    public String getQuery() {
        return query;
    }

    public boolean isInvited() {
        return invitation.invited;
    }

    /**
     * Sends the SMS invitation (a friend request to the number); marks the contact invited once the
     * backend took it, or posts a SendFailedEvent.
     */
    public void onInviteClick(View view) {
        if (invitation.invited || !sending.add(invitation.phoneNumber)) {
            return;
        }
        final AddressBookInvitation old = invitation;
        String to = old.phoneNumber.startsWith("+") ? old.phoneNumber : "+" + old.phoneNumber;
        App.getInstance().getRequestQueue().enqueue(new SendFriendRequest(to, old.contactName, null) {
            @Override
            protected void onSuccess(JSONObject response) throws Exception {
                super.onSuccess(response);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        markInvited(old);
                    }
                });
            }

            @Override
            protected void onFailure(int code, String message) {
                super.onFailure(code, message);
                sending.remove(old.phoneNumber);
                EventBus.getDefault().post(new SendFailedEvent());
            }
        });
        (tracker != null ? tracker : Analytics.getInstance()).track("add_contacts.address_book.invite", null, true);
    }

    private void markInvited(AddressBookInvitation old) {
        AddressBookInvitationStore.recordInvitationSend(old).subscribe();
        sending.remove(old.phoneNumber);
        // the list shows it invited in whichever row this view model or another shows it now
        listener.replaceInvitation(old, new AddressBookInvitation(old.phoneNumber, old.contactName, true, old.avatar));
    }
}
