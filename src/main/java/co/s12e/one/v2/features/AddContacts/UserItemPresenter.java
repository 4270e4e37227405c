package co.s12e.one.v2.features.AddContacts;

import android.databinding.BaseObservable;
import android.view.View;

import co.s12e.one.App;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.tasks.SendFriendRequest;
import co.s12e.one.v2.model.User;

/**
 * One found user in the search results: a tap opens the user, the add button sends a friend
 * request unless the user is a friend already or was sent one.
 */
public class UserItemPresenter extends BaseObservable {
    public interface UserClickListener {
        void onUserClicked(User user);
    }

    private final UserClickListener listener;
    private User user;
    private boolean requested;

    public UserItemPresenter(UserClickListener listener, User user) {
        this.listener = listener;
        setUser(user);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        FriendRequestRepository repository = FriendRequestRepository.getInstance();
        requested = repository.isFriend(user.id) || repository.isRequestSent(user.id);
        notifyChange();
    }

    public String getName() {
        return user.name;
    }

    public String getAvatar() {
        return user.avatar;
    }

    /** False once the user is a friend or was sent a request. */
    public boolean canAdd() {
        return !requested;
    }

    public void onClick(View view) {
        listener.onUserClicked(user);
    }

    public void onAddClick(View view) {
        if (requested) {
            return;
        }
        requested = true;
        App.getInstance().getRequestQueue().enqueue(new SendFriendRequest(user.id, user.name, null));
        notifyChange();
    }
}
