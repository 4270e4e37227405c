/*
 * Lists the app's contacts grouped under initial headers and opens a contact's profile on tap.
 * ContactStore supplies one flat list mixing String headers and AppContact rows. The list is
 * loaded on every resume and again on each ContactsUpdatedEvent, and the adapter picks a row
 * layout by item type. After each full data change, an adapter observer decides whether the
 * add-contacts placeholder is shown. The bus is registered between onStart and onStop, and the
 * add-contact menu icon follows a FriendRequestRepository count.
 */
package co.s12e.one.v2.features.ContactList;

import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.App;
import co.s12e.one.common.ScreenName;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.databinding.ContactItemBinding2;
import co.s12e.one.databinding.ContactListBinding;
import co.s12e.one.databinding.SectionHeaderBinding;
import co.s12e.one.v2.events.ContactsUpdatedEvent;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.tracking.PageTracker;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;
import co.s12e.one.v2.model.AppContact;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.view.activity.BaseActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ContactListActivity extends BaseActivity implements
        ContactItemViewModel.ContactClickListener {

    private ContactListBinding binding;
    private ContactListAdapter adapter;

    /**
     * Filled by getComponent().inject in onCreate; onResume uses the tracker and runs after that.
     */
    @Inject
    Analytics analytics;
    @Inject
    PageTracker screenTracker;

    // region Lifecycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
        // The binding must exist before the recycler view and the placeholder are set up from it.
        binding = DataBindingUtil.setContentView(this, R.layout.contact_list_activity);
        setupToolbar();
        setupRecyclerView(binding.recyclerView);
        setupPlaceholder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from add-contacts or a
        // profile.
        screenTracker.setCurrentScreen(ScreenName.CONTACT);
        loadContacts();
        Analytics.getInstance().track("contacts", null, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        screenTracker.setCurrentScreen(null);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem addContactMenuItem = menu.findItem(R.id.action_add_contact);
        if(addContactMenuItem != null) {
            // The notice icon is used when FriendRequestRepository.getCount(2) is positive. This
            // runs again whenever the menu is invalidated, as the ContactsUpdatedEvent handler
            // does.
            addContactMenuItem.setIcon((FriendRequestRepository.getInstance().getCount(2) > 0) ?
                    R.drawable.ico_actionbar_add_light_notice : R.drawable.ico_actionbar_add_light);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, so ContactsUpdatedEvent still arrives while the
        // screen is paused but visible.
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventBus.unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledAction = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_add_contact:
                openAddContacts();
                break;
            default:
                handledAction = super.onOptionsItemSelected(item);
                break;
        }
        return handledAction;
    }
    // endregion

    public void onEvent(ContactsUpdatedEvent event) {
        loadContacts();
        supportInvalidateOptionsMenu();
    }

    // region Helper methods
    private void setupToolbar() {
        setTitle(R.string.p09_title);
        showHomeUp();
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that adapter changes never change its own size, so it need not
        // relayout itself on updates.
        recyclerView.setHasFixedSize(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setPadding(0, 0, 0, 0); // for lollipop
        }
        adapter = new ContactListAdapter();
        // Only the full onChanged is overridden. The notifyDataSetChanged in loadContacts triggers
        // it, but range notifications would leave the placeholder as it was.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updatePlaceholderVisibility();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupPlaceholder() {
        // The string resource is parsed as HTML so its markup renders on the button.
        binding.placeholderButton.setText(Html.fromHtml(getString(R.string.page_contact_list_placeholder_button)));
        binding.placeholderButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAddContacts();
                    }
                }
        );
        // Hidden at first; it appears only once a data change or a load error runs
        // updatePlaceholderVisibility.
        binding.placeholder.setVisibility(View.GONE);
    }

    /**
     * Counts headers (String items) and contacts (AppContact items) in the adapter, and shows the
     * placeholder when their sum does not exceed a density-based threshold.
     */
    private void updatePlaceholderVisibility() {
        int headerCount = 0;
        int itemCount = 0;
        if (adapter.items != null) {
            for (Object item : adapter.items) {
                if (item instanceof String) {
                    headerCount++;
                }
                if (item instanceof AppContact) {
                    itemCount++;
                }
            }
        }
        // Screens denser than DENSITY_XXHIGH allow 6 rows, others 4. Example: 2 headers plus 3
        // contacts make 5, so the placeholder hides at threshold 4 but shows at 6. An empty or
        // null list always shows it.
        int threshold = getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH ? 6 : 4;
        if (headerCount + itemCount > threshold) {
            binding.placeholder.setVisibility(View.GONE);
        } else {
            binding.placeholder.setVisibility(View.VISIBLE);
        }
    }

    public void openAddContacts() {
        startActivity(AddContactsActivity.createIntent(this, "contacts"));
        Analytics.getInstance().track("contacts.add_contacts", null, true);
    }
    // endregion

    // region ContactClickListener method
    @Override
    public void onContactClicked(AppContact contact) {
        // Opens the profile by the contact's id; the adapter passes this activity as the click
        // listener to each contact row's view model.
        startActivity(ProfileInfoActivity.createUserIdIntent(this, contact.id));
        Analytics.getInstance().track("contacts.friend_profile", null, true);
    }
    // endregion

    private void loadContacts() {
        // onNext replaces the whole list. A failed load leaves the previous items in place and
        // updates the placeholder from them.
        ContactStore.getAllAppContactsSectionedByInitial()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(settings)
                .subscribe(new Subscriber<List<Object>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        updatePlaceholderVisibility();
                    }

                    @Override
                    public void onNext(List<Object> objects) {
                        // setItems swaps in the emitted list itself. notifyDataSetChanged then
                        // rebinds the rows and, through the observer, updates the placeholder;
                        // observeOn keeps this on the main thread.
                        adapter.setItems(objects);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Keeps the header binding so a recycled holder can reuse its view model.
     */
    private static final class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        SectionHeaderBinding binding;

        public SectionHeaderViewHolder(SectionHeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private static final class ContactViewHolder extends RecyclerView.ViewHolder {

        ContactItemBinding2 binding;

        public ContactViewHolder(ContactItemBinding2 binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Adapts the mixed list: String items become section headers and every other item is bound as
     * an AppContact, so the list may hold only those two types.
     */
    private class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Starts empty, so binds before the first load show nothing. setItems may replace it with
         * any list, and getItemCount treats null as empty.
         */
        private List<Object> items = new ArrayList<>();

        public ContactListAdapter() {
            // default constructor
        }

        public void setItems(List<Object> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 builds a contact row; any other type, which getItemViewType returns as
            // 1, builds a header.
            switch (viewType) {
                case 0: {
                    ContactItemBinding2 itemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.contact_list_item, parent, false);
                    return new ContactViewHolder(itemBinding);
                }
                default: {
                    SectionHeaderBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.contact_list_section_header_item, parent, false);
                    return new SectionHeaderViewHolder(binding);
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ContactViewHolder) {
                ContactViewHolder viewHolder = ((ContactViewHolder) holder);
                // A holder gets an injected view model on its first bind only; later binds of a
                // recycled holder just swap in the new contact.
                if (viewHolder.binding.getViewModel() == null) {
                    ContactItemViewModel itemViewModel = new ContactItemViewModel((AppContact) items.get(position), ContactListActivity.this);
                    getComponent().inject(itemViewModel);
                    viewHolder.binding.setViewModel(itemViewModel);
                } else {
                    viewHolder.binding.getViewModel().setContact((AppContact) items.get(position));
                }

                // Applies the binding now rather than on the next frame, so a recycled row does
                // not briefly show the previous contact.
                viewHolder.binding.executePendingBindings();
            } else {
                SectionHeaderViewHolder viewHolder = ((SectionHeaderViewHolder) holder);
                if (viewHolder.binding.getViewModel() == null) {
                    SectionHeaderViewModel itemViewModel = new SectionHeaderViewModel((String) items.get(position));
                    getComponent().inject(itemViewModel);
                    viewHolder.binding.setViewModel(itemViewModel);
                } else {
                    viewHolder.binding.getViewModel().setTitle((String) items.get(position));
                }

                viewHolder.binding.executePendingBindings();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Any String counts as a header; everything else is treated as a contact, which
            // onBindViewHolder then casts to AppContact.
            return items.get(position) instanceof String ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // A null list from setItems gives zero rows instead of failing.
            return items == null ? 0 : items.size();
        }
    }
}
