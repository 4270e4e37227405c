package co.s12e.one.v2.features.AddContacts;

import android.databinding.BaseObservable;
import android.view.View;

import co.s12e.one.App;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.model.FriendRequest;

/**
 * The view model of one friend request row: the person's name and avatar, a tap on the person
 * opens the profile. Subclasses add the row's buttons, which answer the request on the backend and
 * then tell their listener.
 */
public abstract class FriendRequestCard extends BaseObservable {
    public interface FriendRequestCardListener {
        void onProfileClick(FriendRequest friendRequest);
    }

    /** Filled by ActivityComponent.inject. */
    Analytics analytics;

    protected FriendRequest request;

    protected FriendRequestCard(FriendRequest request) {
        this.request = request;
    }

    public FriendRequest getRequest() {
        return request;
    }

    /** Shows another request in this card (a recycled row). */
    public void setRequest(FriendRequest request) {
        this.request = request;
        notifyChange();
    }

    public String getName() {
        if (request.target != null && request.target.name != null && request.target.name.length() > 0) {
            return request.target.name;
        }
        return request.name != null && request.name.length() > 0 ? request.name : request.targetId;
    }

    public String getAvatar() {
        return request.target == null ? null : request.target.avatar;
    }

    protected abstract FriendRequestCardListener getListener();

    public void onProfileClick(View view) {
        if (request.target != null) {
            getListener().onProfileClick(request);
        }
    }

    /** Queues a backend request or task. */
    protected void enqueue(Object task) {
        App.getInstance().getRequestQueue().enqueue(task);
    }

    protected void track(String event) {
        (analytics != null ? analytics : Analytics.getInstance()).track(event, null, true);
    }
}
