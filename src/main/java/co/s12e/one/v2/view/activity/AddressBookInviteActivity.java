/*
 * Shows the address-book invitation list with live search. onCreate binds the layout and
 * presenter, installs a SearchAdapter and calls loadInvitations, which subscribes on the settings
 * scheduler and delivers the full list on the main thread. Each search keystroke filters that
 * stored full list and hands only the matches, plus the query, to the adapter, which shows one
 * header row ahead of them. replaceInvitation, the callback every row view model gets, swaps the
 * new object into both the shown rows and the full list, so later searches keep it.
 * SendFailedEvent toasts arrive only between onStart and onStop, while the activity is registered
 * on the EventBus.
 */
package co.s12e.one.v2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.databinding.AddressBookSearchInvitationItemBinding;
import co.s12e.one.databinding.InviteBinding;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.di.component.ActivityComponent;
import co.s12e.one.v2.event.SendFailedEvent;
import co.s12e.one.v2.model.AddressBookInvitation;
import co.s12e.one.v2.model.AddressBookInvitationStore;
import co.s12e.one.v2.viewmodel.InvitationItemViewModel;
import co.s12e.one.v2.viewmodel.InvitationItemViewModel.InvitationActionListener;
import co.s12e.one.v2.viewmodel.InvitePresenter;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AddressBookInviteActivity extends BaseActivity implements SearchView.OnQueryTextListener, InvitationActionListener {
    @Inject
    de.greenrobot.event.EventBus eventBus;
    @Inject
    Analytics tracker;

    private InviteBinding binding;
    private InvitePresenter presenter;
    /**
     * The full list from the last load; searches filter this list, never the adapter's rows.
     */
    private List<AddressBookInvitation> invitations;
    /**
     * Kept so that a new query can cancel the previous filter before that filter's results arrive.
     */
    private Subscription searchSubscription;
    /**
     * Makes the search analytics event fire once per activity instance, on the first non-empty
     * query.
     */
    private boolean searchTracked;

    /**
     * Holds the row's data binding so onBindViewHolder can reuse its view model.
     */
    public static class InvitationViewHolder extends RecyclerView.ViewHolder {
        AddressBookSearchInvitationItemBinding binding;

        public InvitationViewHolder(AddressBookSearchInvitationItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private static class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row 0 is a header and rows 1..n show invitations 0..n-1. The list the adapter holds is
     * either the full list or the latest search result.
     */
    private static class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ActivityComponent binder;
        private List<AddressBookInvitation> invitations;
        private InvitationActionListener listener;
        private String query;

        public SearchAdapter(ActivityComponent binder, InvitationActionListener listener) {
            super();
            this.binder = binder;
            this.invitations = new ArrayList<>();
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder u;
            switch (viewType) {
                case 1:
                    View head = View.inflate(parent.getContext(), R.layout.address_book_search_head_item, null);
                    u = new HeadViewHolder(head);
                    break;
                case 2:
                    ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.address_book_search_invitation_item, parent, false);
                    u = new InvitationViewHolder((AddressBookSearchInvitationItemBinding)binding);
                    break;
                default:
                    throw new IllegalArgumentException("not support type:" + viewType);
            }

            return u;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (getItemViewType(position)) {
                case 2:
                    InvitationViewHolder ivh = (InvitationViewHolder)viewHolder;
                    // Position 0 is the header row
                    AddressBookInvitation invitation = invitations.get(position - 1);
                    if (ivh.binding.getViewModel() == null) {
                        InvitationItemViewModel vm = new InvitationItemViewModel(invitation, listener, query);
                        binder.inject(vm);
                        ivh.binding.setViewModel(vm);
                    } else {
                        ivh.binding.getViewModel().bind(invitation, query);
                    }

                    break;
            }
        }

        @Override
        public int getItemCount() {
            if (invitations.size() > 0) {
                return invitations.size() + 1;
            }

            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType = 1;
            switch (position) {
                case 0:
                    viewType = 1;
                    break;
                default:
                    viewType = 2;
                    break;
            }

            return viewType;
        }

        public void setInvitations(List<AddressBookInvitation> invitations) {
            this.invitations = invitations;
        }

        public void setQuery(String query) {
            this.query = query;
        }
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AddressBookInviteActivity.class);
        return intent;
    }

    /**
     * getComponent() must inject the activity before eventBus and tracker are used. setupList
     * installs the adapter that the loadInvitations callback later reads back from the
     * RecyclerView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);

        binding = DataBindingUtil.setContentView(this, R.layout.address_book_invite_activity);

        setSupportActionBar(binding.toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.t_address_book);

        presenter = new InvitePresenter();
        getComponent().inject(presenter);

        binding.setPresenter(presenter);

        setupList(binding.recyclerView);
        loadInvitations();
    }

    /**
     * The progress dialog closes when the list arrives, on completion or on error, and an error
     * also shows a toast. After a load, this.invitations and the adapter hold the same list object
     * until a search gives the adapter its own result list.
     */
    private void loadInvitations() {
        showProgressDialog(R.string.t_loading, R.color.gray);
        AddressBookInvitationStore.addressBookInvitations()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(settings)
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        showToast(R.string.p09_error_load_failed);
                    }

                    @Override
                    public void onNext(Object obj) {
                        showInvitations((List<AddressBookInvitation>)obj);
                    }

                    public void showInvitations(List<AddressBookInvitation> invitations) {
                        AddressBookInviteActivity.this.invitations = invitations;
                        SearchAdapter adapter = (SearchAdapter)binding.recyclerView.getAdapter();
                        adapter.setInvitations(AddressBookInviteActivity.this.invitations);
                        adapter.notifyDataSetChanged();
                        dismissProgressDialog();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_addressbook_invite, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView)MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.t_addressbook_search_hint));
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so failures posted while the activity is
        // stopped are not shown.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void replaceInvitation(AddressBookInvitation oldInvitation, AddressBookInvitation newInvitation) {
        SearchAdapter adapter = (SearchAdapter)binding.recyclerView.getAdapter();
        // indexOf gives -1 when a search in between left oldInvitation out of the rows shown.
        int index = adapter.invitations.indexOf(oldInvitation);

        // Copying matters while the adapter still holds the same object as the full list: setting
        // the new invitation in place would leave the indexOf below unable to find oldInvitation.
        ArrayList<AddressBookInvitation> invitations = new ArrayList<>(adapter.invitations);
        if (index >= 0) {
            invitations.set(index, newInvitation);
        }
        adapter.setInvitations(invitations);
        adapter.notifyDataSetChanged();
        // the full list, which every later search filters, shows it invited too
        this.invitations.set(this.invitations.indexOf(oldInvitation), newInvitation);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        if (!TextUtils.isEmpty(query) && !searchTracked) {
            searchTracked = true;
            tracker.track("add_contacts.search_input.search", null, true);
        }

        final SearchAdapter adapter = (SearchAdapter)binding.recyclerView.getAdapter();
        // Cancelling the previous subscription keeps results of a slower earlier query from
        // overwriting newer ones. Filter errors are dropped, so the rows stay as they were.
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        searchSubscription = AddressBookInvitationStore.filterByPhoneNumberOrName(query, invitations)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(settings)
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object obj) {
                        showInvitations((List<AddressBookInvitation>)obj);
                    }

                    public void showInvitations(List<AddressBookInvitation> invitations) {
                        // The query is set before the list so that rows bound after
                        // notifyDataSetChanged receive it for the new matches.
                        adapter.setQuery(query);
                        adapter.setInvitations(invitations);
                        adapter.notifyDataSetChanged();
                    }
                });

        return false;
    }

    /**
     * EventBus calls this on the main thread for each SendFailedEvent posted while the activity is
     * registered.
     */
    public void onEventMainThread(SendFailedEvent event) {
        showToast(R.string.t_send_failed);
    }

    /**
     * The adapter gets this activity as the listener that every row view model reports to.
     */
    private void setupList(RecyclerView list) {
        list.setAdapter(new SearchAdapter(getComponent(), this));
        list.setLayoutManager(new LinearLayoutManager(this));
    }
}
