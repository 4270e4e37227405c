/*
 * Friend-recommendation step of sign-up. Each time the page is shown it queues friend and
 * recommendation fetches, reads stored address-book invitations on backgroundScheduler, and hands
 * them to RecommendAdapter on the main thread; FriendRequestsEvent and InvitationsEvent add
 * further rows. Skip finishes directly, while add-all first calls addFriend(false) on every
 * RecommendItem row. Both paths report step -1 through finishSubmit.
 */
package co.s12e.one.v2.features.Authorization.SignUp;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.callbacks.InitCallback;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.events.FriendRequestsEvent;
import co.s12e.one.v2.features.Authorization.BaseAuthorizeFragment;
import co.s12e.one.v2.features.Authorization.events.InvitationsEvent;
import co.s12e.one.v2.features.Authorization.requests.FetchRecommendationsRequest;
import co.s12e.one.v2.model.AddressBookInvitation;
import co.s12e.one.v2.model.AddressBookInvitationStore;
import co.s12e.one.v2.network.FetchFriendsRequest;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecommendPage extends BaseSignUpFragment {

    /**
     * Created in onActivityCreated; the load callback and the event handlers use it without a null
     * check, so they depend on that having run.
     */
    private RecommendAdapter adapter;
    /** Where the stored invitations are read. */
    protected rx.Scheduler backgroundScheduler = Schedulers.io();

    public RecommendPage() {
        super();
    }

    public RecommendPage(StepListener listener) {
        super(listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.recommend_page;
    }

    @Override
    public int getStep() {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both buttons run their action only after animateThen's animation ends.
        contentView.findViewById(R.id.skip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                animateThen(v, new BaseAuthorizeFragment.AnimationEndListener() {
                    @Override
                    public void onFinished() {
                        finishSubmit();
                        Analytics.getInstance().track("sign_up.friend_recommendation.skip", null, true);
                    }
                });
            }
        });

        contentView.findViewById(R.id.add_all_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                animateThen(v, new BaseAuthorizeFragment.AnimationEndListener() {
                    @Override
                    public void onFinished() {
                        addAllAndNext();
                        Analytics.getInstance().track("sign_up.friend_recommendation.add_all", null, true);
                    }
                });
            }
        });

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        adapter = new RecommendAdapter(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * subscribeOn moves the store read to backgroundScheduler and observeOn returns the result to
     * the main thread, where the adapter is touched; the raw Action1 casts the result to a List
     * unchecked.
     */
    private void loadInvitations() {
        AddressBookInvitationStore.addressBookInvitations()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(backgroundScheduler)
                .subscribe(new Action1() {
                    @Override
                    public void call(Object result) {
                        addInvitations((List) result);
                    }

                    public void addInvitations(List<AddressBookInvitation> invitations) {
                        adapter.setAddressBookInvitations(invitations);
                    }
                });
    }

    /**
     * The two requests are only queued here; loadInvitations reads whatever the store holds at
     * this moment.
     */
    private void requestData() {
        App.getInstance().getRequestQueue().enqueue(new FetchFriendsRequest());
        App.getInstance().getRequestQueue().enqueue(new FetchRecommendationsRequest());

        loadInvitations();
    }

    @Override
    public boolean isInputValid() {
        // Never valid; the page advances through the skip and add-all handlers, each of which
        // calls finishSubmit itself.
        return false;
    }

    @Override
    public void onShown() {
        // Runs on every visible hint after activity creation, so showing the page again repeats
        // the fetches and the load.
        requestData();
        Analytics.getInstance().track("sign_up.friend_recommendation", null, false);
        App.getInstance().getRequestQueue().enqueue(new InitCallback(1));
    }

    /**
     * Empty lists are ignored and non-empty ones go to the adapter.
     */
    public void onEventMainThread(FriendRequestsEvent event) {
        if(event.friendRequests.size() > 0) {
            adapter.addFriendRequests(event.friendRequests);
        }
    }

    public void onEventMainThread(InvitationsEvent event) {
        if(event.invitations.size() > 0) {
            adapter.addInvitations(event.invitations);
        }
    }

    /**
     * Rows that aren't RecommendItem are skipped; with no adapter or no rows it just finishes.
     * finishSubmit runs once the loop ends.
     */
    private void addAllAndNext() {
        if(adapter != null && adapter.getItems() != null && adapter.getItems().size() > 0) {
            for(Object item: adapter.getItems()) {
                if(item instanceof RecommendItem) {
                    ((RecommendItem) item).addFriend(false);
                }
            }
        }
        finishSubmit();
    }
}
