/*
 * Shows the add-contacts screen as one RecyclerView: a search row on top, then received friend
 * requests, normal requests and share targets. Each of those three sections has its own header row
 * and appears only when its list is not empty. onCreate builds the adapter, then loadAllSections
 * fills it from FriendRequestStore and ForwardActivity streams that deliver on the main thread,
 * and event-bus events received between onStart and onStop reload the request sections. The
 * adapter maps a flat position to a section and index by subtracting each earlier non-empty
 * section's size plus one for its header. Once both request lists have loaded, it reports their
 * sizes to analytics.
 */
package co.s12e.one.v2.features.AddContacts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.databinding.AddContactsBinding;
import co.s12e.one.databinding.InvitationItemBinding;
import co.s12e.one.databinding.NormalFriendRequestItemBinding;
import co.s12e.one.databinding.ReceivedFriendRequestItemBinding;
import co.s12e.one.databinding.RecyclerHeaderItemBinding;
import co.s12e.one.databinding.ShareInvitationItemBinding;
import co.s12e.one.common.FacebookInviteAction;
import co.s12e.one.common.ScreenName;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.IntentUtils;
import co.s12e.one.v2.events.ContactsSyncedEvent;
import co.s12e.one.v2.events.ContactsUpdatedEvent;
import co.s12e.one.v2.events.FriendAddedEvent;
import co.s12e.one.v2.events.FriendRemovedEvent;
import co.s12e.one.v2.events.FriendRequestAcceptedEvent;
import co.s12e.one.v2.events.FriendRequestCancelledEvent;
import co.s12e.one.v2.events.FriendRequestRejectedEvent;
import co.s12e.one.v2.events.FriendRequestSentEvent;
import co.s12e.one.v2.events.InvitationAcceptedEvent;
import co.s12e.one.v2.events.InvitationDeclinedEvent;
import co.s12e.one.v2.events.InvitationSentEvent;
import co.s12e.one.v2.events.RecommendationsUpdatedEvent;
import co.s12e.one.v2.di.component.ActivityComponent;
import co.s12e.one.v2.tracking.PageTracker;
import co.s12e.one.v2.viewmodel.ShareTargetCard;
import co.s12e.one.v2.features.ForwardContent.ForwardActivity;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;
import co.s12e.one.v2.model.AddressBookInvitation;
import co.s12e.one.v2.model.FriendRequest;
import co.s12e.one.v2.model.FriendRequestStore;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.view.activity.AddressBookInviteActivity;
import co.s12e.one.v2.view.activity.BaseActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity implements all four card listener interfaces so the adapter can hand it to every
 * card it builds; of the friend request callbacks only onProfileClick acts, and accept, reject,
 * cancel and ignore have empty bodies.
 */
public class AddContactsActivity extends BaseActivity implements FriendRequestCard.FriendRequestCardListener,
        InvitationCard.InvitationActionListener, NormalRequestCard.NormalRequestCardListener, ReceivedRequestCard.ReceivedRequestCardListener {
    /**
     * Created in onCreate and fed every result by onActivityResult, so the Facebook invite dialog
     * opened by openFacebookInvite can complete.
     */
    private com.facebook.CallbackManager callbackManager;

    private AddContactsBinding binding;

    @Inject
    Analytics analytics;

    @Inject
    PageTracker recommendationController;

    /**
     * Stores the caller's source label under EXTRA_SOURCE, which the counts listener in
     * setupRecyclerView later sends to analytics as add_contacts_source.
     */
    public static Intent createIntent(Context context, String source) {
        Intent intent = new Intent(context, AddContactsActivity.class);
        intent.putExtra("EXTRA_SOURCE", source);
        return intent;
    }

    /**
     * Same as createIntent, but builds an IntentUtils.ParcelableIntent for callers that need that
     * type.
     */
    public static IntentUtils.ParcelableIntent createParcelableIntent(Context context, String source) {
        IntentUtils.ParcelableIntent intent = new IntentUtils.ParcelableIntent(context, AddContactsActivity.class);
        intent.putExtra("EXTRA_SOURCE", source);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any view setup, so analytics and recommendationController are set
        // before any listener can fire.
        getComponent().inject(this);
        binding = DataBindingUtil.setContentView(this, R.layout.add_contacts_activity);
        callbackManager = com.facebook.CallbackManager.Factory.create();

        setupToolbar();
        // The adapter must be installed before loadAllSections, because every loader callback
        // casts binding.recyclerView.getAdapter() to AddContactsAdapter.
        setupRecyclerView(binding.recyclerView);

        loadAllSections();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as current only while it is in the foreground; onPause clears the mark
        // by passing null.
        recommendationController.setCurrentScreen(ScreenName.RECOMMENDATION);
    }

    @Override
    protected void onPause() {
        super.onPause();
        recommendationController.setCurrentScreen((ScreenName) null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The onEvent handlers below run only while registered, from here until onStop.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on to callbackManager lets the Facebook SDK finish the invite flow
        // that openFacebookInvite started.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.more, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // result stays true for the three ids handled here; any other id is answered by the
        // superclass.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Selecting the overflow item only records an analytics event here.
            case R.id.action_overflow:
                analytics.track("add_contacts.more", null, true);
                break;
            case R.id.action_promote:
                openFacebookInvite();
                analytics.track("add_contacts.more.promote", null, true);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onAcceptRequest(FriendRequest friendRequest) {

    }

    @Override
    public void onRejectRequest(FriendRequest friendRequest) {

    }

    @Override
    public void onCancelRequest(FriendRequest friendRequest) {

    }

    @Override
    public void onIgnoreRequest(FriendRequest friendRequest) {

    }

    @Override
    public void onProfileClick(FriendRequest friendRequest) {
        // Opens the profile of the user named by the request's targetId.
        Intent intent = ProfileInfoActivity.createUserIdIntent(this, friendRequest.targetId);
        startActivity(intent);
    }

    /**
     * Swaps oldInvitation for newInvitation at the same index in a copy, then gives the copy to
     * the adapter, so the list the adapter held is not changed in place. An invitation the list
     * does not hold (nothing fills it on this screen) leaves it as it is.
     */
    @Override
    public void replaceInvitation(AddressBookInvitation oldInvitation, AddressBookInvitation newInvitation) {
        AddContactsAdapter adapter = (AddContactsAdapter) binding.recyclerView.getAdapter();
        // indexOf compares with AddressBookInvitation.equals, so whether a match is found depends
        // on that class's equality.
        int position = adapter.invitations.indexOf(oldInvitation);
        if (position < 0) {
            return;
        }
        ArrayList<AddressBookInvitation> list = new ArrayList<>(adapter.invitations);
        list.set(position, newInvitation);
        adapter.setInvitations(list);
    }

    /**
     * Friend and contact changes reload the received-request section, a sent request the normal one too.
     */
    public void onEvent(FriendRequestSentEvent event) {
        loadFriendRequests();
        loadNormalFriendRequests();
    }

    public void onEvent(FriendRequestAcceptedEvent event) {
        loadFriendRequests();
    }

    public void onEvent(FriendRequestRejectedEvent event) {
        loadFriendRequests();
    }

    public void onEvent(FriendRequestCancelledEvent event) {
        loadFriendRequests();
    }

    public void onEvent(FriendAddedEvent event) {
        loadFriendRequests();
    }

    public void onEvent(FriendRemovedEvent event) {
        loadFriendRequests();
    }

    public void onEvent(ContactsSyncedEvent event) {
        loadFriendRequests();
    }

    public void onEvent(ContactsUpdatedEvent event) {
        loadFriendRequests();
    }

    public void onEvent(InvitationSentEvent event) {
        loadNormalFriendRequests();
    }

    public void onEvent(InvitationAcceptedEvent event) {
        loadNormalFriendRequests();
    }

    public void onEvent(InvitationDeclinedEvent event) {
        loadNormalFriendRequests();
    }

    public void onEvent(RecommendationsUpdatedEvent event) {
        loadFriendRequests();
    }

    private void setupToolbar() {
        setTitle(R.string.p11_title);
        showHomeUp();
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        // Used by the search row's button: it starts SearchContactsActivity with no query and
        // records the search_input event.
        OnSearchClickListener onSearchClickListener = new OnSearchClickListener() {
            @Override
            public void onSearchClick() {
                Intent intent = SearchContactsActivity.createIntent(AddContactsActivity.this);
                startActivity(intent);
                Analytics.getInstance().track("add_contacts.search_input", null, true);
            }
        };

        // The adapter calls this every time either request list is set, once both have been set at
        // least once, so each reload repeats the analytics event and markLoaded. The activity
        // itself is passed four times, once for each card listener interface it implements.
        recyclerView.setAdapter(new AddContactsAdapter(new OnCountsLoadedListener() {
            @Override
            public void onCountsLoaded(int receivedCount, int normalCount) {
                HashMap<String, String> parameters = new HashMap<>();
                parameters.put("friend_request_count", receivedCount + "");
                parameters.put("recommendation_count", normalCount + "");
                // null when the intent carries no source (a bare intent from other screens)
                parameters.put("add_contacts_source", getIntent().getStringExtra("EXTRA_SOURCE"));
                analytics.track("add_contacts", parameters, true);
                recommendationController.markLoaded();
            }
        }, getComponent(), this, this, this, this, onSearchClickListener));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Loads pending requests into the received section; the stream subscribes on the settings
     * scheduler and delivers on the main thread, where the adapter may be touched.
     */
    private void loadFriendRequests() {
        FriendRequestStore
                .pendingFriendRequests()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(settings)
                .subscribe(new Subscriber<List<FriendRequest>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AddContactsAdapter adapter = (AddContactsAdapter) binding.recyclerView.getAdapter();
                        // On error, setting the current list back still marks the received list as
                        // loaded, so the counts callback can fire; the rows are not redrawn.
                        adapter.setReceivedRequests(adapter.receivedRequests);
                    }

                    @Override
                    public void onNext(List<FriendRequest> friendRequests) {
                        AddContactsAdapter adapter = (AddContactsAdapter) binding.recyclerView.getAdapter();
                        // setReceivedRequests stores the list and may fire the counts callback;
                        // notifyDataSetChanged then redraws every row, since this list's size
                        // shifts the positions of all later sections.
                        adapter.setReceivedRequests(friendRequests);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void loadAllSections() {
        loadFriendRequests();
        loadNormalFriendRequests();
        loadShareTargets();
    }

    /**
     * Loads normal requests into the second section on the same threads as loadFriendRequests.
     */
    private void loadNormalFriendRequests() {
        FriendRequestStore
                .normalFriendRequests()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(settings)
                .subscribe(new Subscriber<List<FriendRequest>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        AddContactsAdapter adapter = (AddContactsAdapter) binding.recyclerView.getAdapter();
                        // As with received requests, an error reuses the current list only to mark
                        // this one loaded.
                        adapter.setNormalRequests(adapter.normalRequests);
                    }

                    @Override
                    public void onNext(List<FriendRequest> friendRequests) {
                        AddContactsAdapter adapter = (AddContactsAdapter) binding.recyclerView.getAdapter();
                        adapter.setNormalRequests(friendRequests);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Builds the share section: an address-book entry first, then one DATA entry per app kept by
     * ForwardActivity.filterByKnownTargets, then an OTHER entry.
     */
    private void loadShareTargets() {
        ForwardActivity.loadShareTargets(this, "share from whitelist")
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(settings)
                .subscribe(new Subscriber<List<ResolveInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(List<ResolveInfo> resolveInfos) {
                        AddContactsAdapter adapter = (AddContactsAdapter) binding.recyclerView.getAdapter();

                        List<ShareTarget> shareTargets = new ArrayList<>();
                        shareTargets.add(new ShareTarget(ShareTargetType.ADDRESSBOOK, null));

                        List<ResolveInfo> resolveInfoList = ForwardActivity.filterByKnownTargets(resolveInfos);
                        // When the filter returns null, the adapter keeps its previous share
                        // targets and nothing is redrawn.
                        if (resolveInfoList != null) {
                            for (int i = 0; i < resolveInfoList.size(); i++) {
                                shareTargets.add(new ShareTarget(ShareTargetType.DATA, resolveInfoList.get(i)));
                            }

                            adapter.setShareTargets(shareTargets);
                            adapter.notifyDataSetChanged();
                        }

                        // The adapter holds this same list object, so this OTHER entry becomes its
                        // last element even though it is appended after setShareTargets; with two
                        // known apps the section is a header plus address book, app, app, other.
                        shareTargets.add(new ShareTarget(ShareTargetType.OTHER, null));
                    }
                });
    }

    /**
     * Shows the Facebook invite dialog; its result comes back through onActivityResult and
     * callbackManager.
     */
    private void openFacebookInvite() {
        FacebookInviteAction action = new FacebookInviteAction(this, callbackManager);
        action.show();
    }

    /**
     * The adapter calls this with the sizes of both request lists.
     */
    private interface OnCountsLoadedListener {
        void onCountsLoaded(int receivedCount, int normalCount);
    }

    /**
     * Holds four lists that start empty and are replaced whole by their setters; invitations is
     * read only by replaceInvitation and never produces a row. Rows run: the search row, then for
     * each non-empty list a header followed by its items.
     */
    private static class AddContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<FriendRequest> receivedRequests;
        private List<FriendRequest> normalRequests;
        private List<AddressBookInvitation> invitations;
        private List<ShareTarget> shareTargets;

        private ActivityComponent registry;
        private FriendRequestCard.FriendRequestCardListener friendRequestListener;
        private NormalRequestCard.NormalRequestCardListener normalRequestListener;
        private ReceivedRequestCard.ReceivedRequestCardListener receivedRequestListener;
        private InvitationCard.InvitationActionListener invitationListener;
        private OnSearchClickListener searchListener;

        private OnCountsLoadedListener listener;
        /**
         * Each flag is set by the first call to its setter and never cleared; together they gate
         * the counts callback.
         */
        private boolean hasReceivedLoaded;
        private boolean hasNormalLoaded;

        public AddContactsAdapter(
                OnCountsLoadedListener onCountsLoadedListener,
                ActivityComponent activityComponent,
                InvitationCard.InvitationActionListener invitationActionListener,
                ReceivedRequestCard.ReceivedRequestCardListener receivedRequestCardListener,
                NormalRequestCard.NormalRequestCardListener normalRequestCardListener,
                FriendRequestCard.FriendRequestCardListener friendRequestCardListener,
                OnSearchClickListener onSearchClickListener) {
            this.listener = onCountsLoadedListener;
            this.registry = activityComponent;
            this.invitationListener = invitationActionListener;
            this.receivedRequestListener = receivedRequestCardListener;
            this.normalRequestListener = normalRequestCardListener;
            this.friendRequestListener = friendRequestCardListener;
            this.searchListener = onSearchClickListener;
            receivedRequests = new ArrayList<>();
            normalRequests = new ArrayList<>();
            invitations = new ArrayList<>();
            shareTargets = new ArrayList<>();
        }

        /**
         * Reports counts only once both request lists have been set; for example, 2 received and 5
         * normal requests give onCountsLoaded(2, 5).
         */
        private void notifyIfReady() {
            if (hasReceivedLoaded && hasNormalLoaded) {
                listener.onCountsLoaded(receivedRequests.size(), normalRequests.size());
            }
        }

        public void setReceivedRequests(List<FriendRequest> requests) {
            receivedRequests = requests;
            hasReceivedLoaded = true;
            notifyIfReady();
        }

        public void setNormalRequests(List<FriendRequest> requests) {
            normalRequests = requests;
            hasNormalLoaded = true;
            notifyIfReady();
        }

        /**
         * Keeps the caller's list object rather than a copy.
         */
        public void setInvitations(List<AddressBookInvitation> invitations) {
            this.invitations = invitations;
        }

        /**
         * Keeps the caller's list object, so entries the caller appends later still show up here.
         */
        public void setShareTargets(List<ShareTarget> shareTargets) {
            this.shareTargets = shareTargets;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            ViewDataBinding binding = null;

            // The cases match what getItemViewType returns: 0 is the search row; 2, 3 and 10 are
            // section headers sharing one layout; 5 is a received request, 6 a request of type 3
            // or 4, 7 a normal request and 9 a share target.
            switch (viewType) {
                case 0:
                    View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.ui_add_contact_search, parent, false);
                    holder = new SearchHeaderHolder(layout, searchListener);
                    break;
                case 2:
                case 3:
                case 10:
                    binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                            R.layout.recycler_view_header_item, parent, false);
                    holder = new HeaderViewHolder((RecyclerHeaderItemBinding) binding);
                    break;
                case 5:
                    binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                            R.layout.received_friend_request_item, parent, false);
                    holder = new ReceivedFriendRequestHolder((ReceivedFriendRequestItemBinding) binding);
                    break;
                case 6:
                    binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                            R.layout.invitation_item, parent, false);
                    holder = new InvitationViewHolder((InvitationItemBinding) binding);
                    break;
                case 7:
                    binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                            R.layout.normal_friend_request_item, parent, false);
                    holder = new NormalFriendRequestHolder((NormalFriendRequestItemBinding) binding);
                    break;
                case 9:
                    binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                            R.layout.share_invitation_item, parent, false);
                    holder = new ShareInvitationHolder((ShareInvitationItemBinding) binding);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The search row needs no binding; its click listener was set when its holder was
            // created.
            if (holder instanceof SearchHeaderHolder) {
                return;
            }

            // startPosition drops the search row, and each branch below subtracts one more for its
            // section's header.
            int startPosition = position - 1;

            if (holder instanceof HeaderViewHolder) {
                String title;
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                Resources resources = headerHolder.binding.getRoot().getContext().getResources();

                // Type 2, the received header, falls to the default title.
                switch (getItemViewType(position)) {
                    case 3:
                        title = resources.getString(R.string.p11_title_in_app);
                        break;
                    case 10:
                        title = resources.getString(R.string.p11_title_share_invitation);
                        break;
                    default:
                        title = resources.getString(R.string.p11_title_recommend);
                        break;
                }

                // A recycled holder keeps its view model, so only its title is updated; a new
                // holder gets a fresh HeaderViewModel.
                if (headerHolder.binding.getViewModel() == null) {
                    headerHolder.binding.setViewModel(new HeaderViewModel(title));
                } else {
                    headerHolder.binding.getViewModel().title.set(title);
                }
            } else if (holder instanceof InvitationViewHolder) {
                InvitationViewHolder invitationViewHolder = (InvitationViewHolder) holder;
                // Type 6 rows read receivedRequests with the same index as type 5 rows; for
                // example, position 2 gives startPosition 1 and index 0.
                FriendRequest request = receivedRequests.get(startPosition - 1);

                if (invitationViewHolder.binding.getViewModel() == null) {
                    InvitationCard card = new InvitationCard(request, invitationListener);
                    // A card is injected once, when it is created; later binds of the same holder
                    // only swap its request and call notifyChange.
                    registry.inject(card);
                    invitationViewHolder.binding.setViewModel(card);
                    card.notifyChange();
                } else {
                    invitationViewHolder.binding.getViewModel().setRequest(request);
                    invitationViewHolder.binding.getViewModel().notifyChange();
                }
            } else if (holder instanceof ReceivedFriendRequestHolder) {
                ReceivedFriendRequestHolder requestHolder = (ReceivedFriendRequestHolder) holder;
                FriendRequest request = receivedRequests.get(startPosition - 1);

                if (requestHolder.binding.getViewModel() == null) {
                    ReceivedRequestCard card = new ReceivedRequestCard(request, receivedRequestListener);
                    registry.inject(card);
                    requestHolder.binding.setViewModel(card);
                    card.notifyChange();
                } else {
                    requestHolder.binding.getViewModel().setRequest(request);
                    requestHolder.binding.getViewModel().notifyChange();
                }
            } else {
                // Skips the received section, header included, when it is shown; for example, with
                // 2 received requests, position 5 gives 4, minus 3 is 1, which is normal index 0.
                if (receivedRequests.size() > 0) {
                    startPosition -= (receivedRequests.size() + 1);
                }

                if (holder instanceof NormalFriendRequestHolder) {
                    NormalFriendRequestHolder normalHolder = (NormalFriendRequestHolder) holder;
                    FriendRequest request = normalRequests.get(startPosition - 1);

                    if (normalHolder.binding.getViewModel() == null) {
                        NormalRequestCard card = new NormalRequestCard(request, normalRequestListener);
                        registry.inject(card);
                        normalHolder.binding.setViewModel(card);
                        card.notifyChange();
                    } else {
                        normalHolder.binding.getViewModel().setRequest(request);
                        normalHolder.binding.getViewModel().notifyChange();
                    }
                }

                // Then the normal section is skipped the same way, so share target indexes count
                // from the share header.
                if (normalRequests.size() > 0) {
                    startPosition -= (normalRequests.size() + 1);
                }

                if (holder instanceof ShareInvitationHolder) {
                    ShareInvitationHolder shareInvitationHolder = (ShareInvitationHolder) holder;
                    // For example, with 1 received and 2 normal requests, position 7 gives 6,
                    // minus 2 and then minus 3 leaves 1, which is index 0.
                    ShareTarget target = shareTargets.get(startPosition - 1);

                    // A recycled holder only has its target swapped through setShareTarget.
                    if (shareInvitationHolder.binding.getViewModel() == null) {
                        ShareTargetCard card = new ShareTargetCard(target);
                        registry.inject(card);
                        shareInvitationHolder.binding.setViewModel(card);
                    } else {
                        shareInvitationHolder.binding.getViewModel().setShareTarget(target);
                    }
                }
            }
        }

        /**
         * Walks the sections in the same order and with the same subtraction as onBindViewHolder.
         * For example, with 2 received, 0 normal and 3 share targets, position 4 gives
         * startPosition 3, which is past the received items; minus 3 it is 0, so the row is the
         * share header, type 10.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }

            int startPosition = position - 1;

            if (receivedRequests.size() > 0) {
                if (startPosition == 0) {
                    return 2;
                } else if (startPosition <= receivedRequests.size()) {
                    FriendRequest request = receivedRequests.get(startPosition - 1);
                    if (request.type == 4 || request.type == 3) {
                        return 6;
                    }

                    return 5;
                }

                startPosition -= (receivedRequests.size() + 1);
            }

            if (normalRequests.size() > 0) {
                if (startPosition == 0) {
                    return 3;
                } else if (startPosition <= normalRequests.size()) {
                    return 7;
                }

                startPosition -= (normalRequests.size() + 1);
            }

            if (shareTargets.size() > 0) {
                if (startPosition == 0) {
                    return 10;
                } else if (startPosition <= shareTargets.size()){
                    return 9;
                }
            }

            //TODO: 有其他新 header 的话需要改判断条件，还是比较不可靠
            return -1;
        }

        /**
         * Counts one search row plus, for each non-empty list, its size and one header; for
         * example, 2 received, 0 normal and 3 share targets give 1 + 3 + 4 = 8.
         */
        @Override
        public int getItemCount() {
            int count = 0;

            if (receivedRequests.size() > 0) {
                count += (receivedRequests.size() + 1);
            }

            if (normalRequests.size() > 0) {
                count += (normalRequests.size() + 1);
            }

            if (shareTargets.size() > 0) {
                count += (shareTargets.size() + 1);
            }

            //顶部搜索 item
            count += 1;
            return count;
        }

        /**
         * Each holder keeps its generated binding so that onBindViewHolder can read and set the
         * binding's view model.
         */
        private static class ReceivedFriendRequestHolder extends RecyclerView.ViewHolder {
            ReceivedFriendRequestItemBinding binding;

            public ReceivedFriendRequestHolder(ReceivedFriendRequestItemBinding b) {
                super(b.getRoot());
                binding = b;
            }
        }

        private static class NormalFriendRequestHolder extends RecyclerView.ViewHolder {
            NormalFriendRequestItemBinding binding;

            public NormalFriendRequestHolder(NormalFriendRequestItemBinding b) {
                super(b.getRoot());
                binding = b;
            }
        }

        private static class ShareInvitationHolder extends RecyclerView.ViewHolder {
            ShareInvitationItemBinding binding;

            public ShareInvitationHolder(ShareInvitationItemBinding b) {
                super(b.getRoot());
                binding = b;
            }
        }

        /**
         * Wires the row's layout_button to the activity's search listener, once per holder.
         */
        private static class SearchHeaderHolder extends RecyclerView.ViewHolder {
            public SearchHeaderHolder(View itemView, final OnSearchClickListener listener) {
                super(itemView);
                itemView.findViewById(R.id.layout_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSearchClick();
                    }
                });
            }
        }
    }

    /**
     * Implemented in setupRecyclerView to open the search screen.
     */
    private interface OnSearchClickListener {
        void onSearchClick();
    }

    /**
     * An inner, non-static class, so onClick2 can start activities and read resources through the
     * enclosing activity; resolveInfo is read only for DATA targets and is passed as null for the
     * other two types.
     */
    public class ShareTarget {
        private ShareTargetType type;
        private ResolveInfo resolveInfo;

        public ShareTarget(ShareTargetType t, ResolveInfo r) {
            type = t;
            resolveInfo = r;
        }

        /**
         * Address book and OTHER entries use app strings; a DATA entry asks PackageManager for the
         * target app's label.
         */
        public String getLabel(Context context) {
            String label;
            PackageManager packageManager = context.getPackageManager();

            switch (type) {
                case ADDRESSBOOK:
                    label = context.getString(R.string.t_address_book);
                    break;
                case OTHER:
                    label = context.getString(R.string.t_other_sns_options);
                    break;
                default:
                    label = resolveInfo.loadLabel(packageManager).toString();
                    break;
            }

            return label;
        }

        /**
         * Chooses the icon the same way as getLabel: app drawables for the fixed entries, the
         * installed app's icon for DATA.
         */
        public Drawable getIcon(Context context) {
            Drawable icon;

            switch (type) {
                case ADDRESSBOOK:
                    icon = context.getResources().getDrawable(R.drawable.ico_sns_phone);
                    break;
                case OTHER:
                    icon = context.getResources().getDrawable(R.drawable.ico_sns_others);
                    break;
                default:
                    PackageManager packageManager = context.getPackageManager();
                    icon = resolveInfo.loadIcon(packageManager);
                    break;
            }

            return icon;
        }

        /**
         * Handles a tap on a share row by type: the address book entry opens
         * AddressBookInviteActivity, OTHER opens ForwardActivity's share screen, and DATA sends
         * the invite text straight to the chosen app.
         */
        public void onClick2(android.view.View v) {
            switch (type) {
                case ADDRESSBOOK:
                    Intent intent = AddressBookInviteActivity.createIntent(AddContactsActivity.this);
                    startActivity(intent);
                    Analytics.getInstance().track("add_contacts.search_input", null, true);
                    break;
                case OTHER:
                    User user = App.getInstance().getCurrentUser();
                    // The invite text is formatted with the current user's phone number.
                    String content = getResources().getString(R.string.f_forward_by_app_share, user.phoneNumber);
                    Intent otherIntent = ForwardActivity.createShareIntent(AddContactsActivity.this, content, "share from whitelist");
                    startActivity(otherIntent);
                    Analytics.getInstance().track("add_contacts.sns_invite", null, true);
                    break;
                default:
                    // Records the chosen app's package name as provider before sending.
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("provider", resolveInfo.activityInfo.packageName);
                    extra.put("share_type", "invitation");
                    Analytics.getInstance().track("content.share.provider", extra, true);

                    User u = App.getInstance().getCurrentUser();
                    String shareText = getResources().getString(R.string.f_forward_by_app_share, u.phoneNumber);

                    // An explicit ACTION_SEND to the resolved activity's package and class, so it
                    // goes to that app directly, carrying the invite as plain text.
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setComponent(new ComponentName(
                            resolveInfo.activityInfo.packageName,
                            resolveInfo.activityInfo.name));
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(sendIntent);

                    break;
            }
        }

    }

    /**
     * DATA marks a target backed by an installed app's ResolveInfo; ADDRESSBOOK and OTHER are the
     * entries loadShareTargets places first and last.
     */
    public enum ShareTargetType {
        ADDRESSBOOK,
        DATA,
        OTHER
    }
}
