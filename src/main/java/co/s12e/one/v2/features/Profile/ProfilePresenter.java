package co.s12e.one.v2.features.Profile;

import android.content.Intent;
import android.view.View;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.tasks.SendFriendRequest;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.events.ProfileIdEvent;
import co.s12e.one.v2.events.ProfileLoadFinishedEvent;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.model.UserStore;
import co.s12e.one.v2.view.activity.BaseActivity;

import android.databinding.BaseObservable;

import de.greenrobot.event.EventBus;

import rx.functions.Action1;

/**
 * A profile shown on the profile screens: the user's name and avatar from the store. For the
 * user's own profile it offers editing and adding contacts; for someone else it offers a friend
 * request, whose state (property 19) is shown once it was sent.
 */
public class ProfilePresenter extends BaseObservable {
    /** The bindable property id of the friend request state. */
    public static final int PROPERTY_REQUEST = 19;

    /** Filled by ActivityComponent.inject. */
    Analytics analytics;

    private final BaseActivity activity;
    private final boolean isFriend;
    private User user;

    public ProfilePresenter(BaseActivity activity, User user, boolean isFriend) {
        this.activity = activity;
        this.user = user;
        this.isFriend = isFriend;
    }

    public User getUser() {
        return user;
    }

    public String getName() {
        return user == null ? "" : user.name;
    }

    public String getAvatar() {
        return user == null ? null : user.avatar;
    }

    public boolean isFriend() {
        return isFriend;
    }

    /** True when the user was sent a friend request that is not answered yet. */
    public boolean isRequestSent() {
        return user != null && FriendRequestRepository.getInstance().isRequestSent(user.id);
    }

    /** Reads the user from the store again; the host shows progress meanwhile. */
    public void load() {
        if (user == null) {
            return;
        }
        EventBus.getDefault().post(new ProfileIdEvent(activity.getString(R.string.t_loading)));
        UserStore.getUser(user.id).subscribe(new Action1<User>() {
            @Override
            public void call(User stored) {
                show(stored);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                show(null);
            }
        });
    }

    /** The current user may have changed (the own profile): shows it again. */
    public void reload() {
        if (user != null && user.isAppUser()) {
            User current = App.getInstance().getCurrentUser();
            if (current != null) {
                user = current;
            }
        }
        notifyChange();
        load();
    }

    private void show(final User stored) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (stored != null) {
                    user = stored;
                }
                notifyChange();
                EventBus.getDefault().post(new ProfileLoadFinishedEvent());
            }
        });
    }

    /** Own profile: edit it. */
    public void onEditClick(View view) {
        EventBus.getDefault().post(new EditProfileEvent());
    }

    /** Own profile: find more friends. */
    public void onAddContactsClick(View view) {
        Intent intent = AddContactsActivity.createIntent(activity, "my_profile");
        activity.startActivity(intent);
    }

    /** Someone else's profile: send a friend request (the answer is a FriendRequestResultEvent). */
    public void onRequestClick(View view) {
        if (isFriend || isRequestSent() || user == null) {
            return;
        }
        activity.showProgressDialog(R.string.t_updating);
        App.getInstance().getRequestQueue().enqueue(new SendFriendRequest(user.id, user.name, null));
        (analytics != null ? analytics : Analytics.getInstance()).track("friend_profile.add", null, true);
    }
}
