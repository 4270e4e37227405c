package co.s12e.one.v2.features.AddContacts;

import android.view.View;

import co.s12e.one.logging.Logger;
import co.s12e.one.tasks.SendFriendRequest;
import co.s12e.one.v2.events.RecommendationsUpdatedEvent;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.FriendRequestStore;

import de.greenrobot.event.EventBus;

import java.util.Collections;

import rx.functions.Action1;

/**
 * A recommended person (state normal) the user can add, or one the user already sent a request to
 * (state sent, shown as such).
 */
public class NormalRequestCard extends FriendRequestCard {
    public interface NormalRequestCardListener extends FriendRequestCardListener {
        void onAcceptRequest(FriendRequest friendRequest);

        void onCancelRequest(FriendRequest friendRequest);
    }

    private final NormalRequestCardListener listener;

    public NormalRequestCard(FriendRequest request, NormalRequestCardListener listener) {
        super(request);
        this.listener = listener;
    }

    @Override
    protected FriendRequestCardListener getListener() {
        return listener;
    }

    /** True once a request was sent to this person. */
    public boolean isSent() {
        return request.state == FriendRequest.STATE_REQUEST_SENT;
    }

    /** Sends a friend request to the recommended person (by phone when not an app user). */
    public void onAddClick(View view) {
        if (isSent()) {
            return;
        }
        String to = request.target != null ? request.target.id : request.targetId;
        enqueue(new SendFriendRequest(to, getName(), request.id));
        // shown as sent at once; the stored request follows when the backend answers
        request = new FriendRequest(request.id, request.targetId, request.target, request.type,
                FriendRequest.STATE_REQUEST_SENT, request.name, request.channel, request.createAt,
                System.currentTimeMillis(), request.laterButtonPressedAt);
        notifyChange();
        track("add_contacts.recommendation.add");
        listener.onAcceptRequest(request);
    }

    /** Drops the recommendation from the list. */
    public void onCancelClick(View view) {
        final FriendRequest dropped = request;
        FriendRequestStore.remove(Collections.singletonList(dropped.id)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                EventBus.getDefault().post(new RecommendationsUpdatedEvent());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Logger.getInstance().warn("add_contacts", "recommendation %s not removed: %s", dropped.id, e);
            }
        });
        track("add_contacts.recommendation.remove");
        listener.onCancelRequest(dropped);
    }
}
