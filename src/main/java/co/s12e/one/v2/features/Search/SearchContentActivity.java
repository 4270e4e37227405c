/*
 * Runs a debounced content search. Each change to the query shows the loading indicator and
 * reschedules SearchQueryRunnable one second later on a main-thread Handler, so only the last
 * query in a burst reaches SearchPresenter.search. Results arrive as a SearchDataEvent on the
 * EventBus, which replaces the adapter's list and hides the indicator. SearchResultAdapter chooses
 * a row layout and a per-row view model from each item's type. A row click opens the matching
 * content, chat or profile screen, tracks the result type and position, and closes search. The
 * activity listens on the bus only between onStart and onStop, and a search that is still pending
 * when it stops is posted again on the next start.
 */
package co.s12e.one.v2.features.Search;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.activities.chat.ChatActivity;
import co.s12e.one.activities.chat.ChatActions;
import co.s12e.one.databinding.ContactItemBinding;
import co.s12e.one.databinding.ContentItemBinding;
import co.s12e.one.databinding.MessageItemBinding;
import co.s12e.one.databinding.TitleItemBinding;
import co.s12e.one.databinding.SearchContentBinding;
import co.s12e.one.common.ScreenName;
import co.s12e.one.logging.Logger;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.LoadingHelper;
import co.s12e.one.v2.tracking.PageTracker;
import co.s12e.one.v2.features.ContentDetail.ContentDetailActivity;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.view.activity.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchContentActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private SearchContentBinding binding;
    private SearchPresenter presenter;
    protected Analytics analytics;
    protected PageTracker pageTracker;
    protected EventBus eventBus;
    protected LoadingHelper loadingHelper;

    private SearchResultAdapter adapter;
    /**
     * Created in onCreate on the main thread, so the delayed search runs there. It is also the
     * handler used to cancel searchRunnable and post it again.
     */
    private Handler handler = null;
    /**
     * A single shared runnable. removeCallbacks on this same instance is what cancels an earlier
     * scheduled search when the query changes again.
     */
    private SearchQueryRunnable searchRunnable = new SearchQueryRunnable();
    /**
     * True from a query change until the runnable starts. onStart uses it to rerun a search whose
     * delayed post was removed by onStop.
     */
    private boolean searchPending = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, SearchContentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs first, so injected fields are ready for the rest of onCreate and for
        // later lifecycle calls.
        getComponent().inject(this);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_search_content);
        // The presenter is built here and not by the component, so it gets its own injection pass
        // before the binding receives it.
        presenter = new SearchPresenter(this);
        getComponent().inject(presenter);
        binding.setPresenter(presenter);
        handler = new Handler();

        setupToolbar();
        setupRecyclerView();
        // The search menu is created after onCreate, so the helper exists before the first
        // onQueryTextChange uses it.
        loadingHelper = new LoadingHelper(this, (ViewGroup) findViewById(R.id.root));
    }

    private void setupRecyclerView() {
        adapter = new SearchResultAdapter(new SearchResultAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final Object data, final int type, final int index) {
                Logger.getInstance().debug("SearchContentActivity", "onItemClick type:%s", type);
                HashMap<String, String> props = new HashMap<>();
                switch (type) {
                    case 2:
                        openContent((Content) data);
                        props.put("result_type", "content");
                        break;
                    case 3:
                        openChat((ChatMessage) data);
                        props.put("result_type", "message");
                        break;
                    // Types 1, 5 and 6 all carry a User and share the contact row and the profile
                    // screen.
                    case 1:
                    case 5:
                    case 6:
                        openProfile((User) data);
                        props.put("result_type", "contact");
                        break;
                    // Any other type opens nothing. If such a click arrives here, it is still
                    // tracked, but without a result_type.
                    default:
                        break;
                }

                // The tracked index is 1-based: adapter position 0 is sent as "1".
                props.put("result_index", "" + (index + 1));
                Analytics.getInstance().track("content_search.result", props, true);
            }
        });
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is blanked so the toolbar shows only the Up arrow and the search view.
        getSupportActionBar().setTitle("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_content, menu);

        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.p25_search_hint));
        searchView.setOnQueryTextListener(this);
        // Expanding the view at once lets the user type without tapping the search icon first.
        searchView.setIconified(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public boolean onQueryTextSubmit(final String s) {
        // Returning false leaves submit to the SearchView's default action. The search is driven
        // only by onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        // The indicator is shown on every change, not when the search starts, and stays up until a
        // SearchDataEvent hides it.
        if (!loadingHelper.isShowing()) {
            loadingHelper.show();
        }

        // Run the search one second after the last change of the query
        handler.removeCallbacks(searchRunnable);
        searchRunnable.setQuery(query);
        // For example, typing "a", "ab" and "abc" 300 ms apart cancels the first two posts, and
        // only "abc" is searched, one second after the last key.
        handler.postDelayed(searchRunnable, 1000);
        searchPending = true;
        return false;
    }

    /**
     * Holds the latest query. Each setQuery overwrites the previous one, so a re-post from onStart
     * searches the last text typed.
     */
    private class SearchQueryRunnable implements Runnable {

        private String query;

        public void setQuery(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            // Cleared before the call, so a search that has already started is not repeated by
            // onStart.
            searchPending = false;
            presenter.search(query);
        }
    }

    /**
     * Delivered only while registered, from onStart to onStop. setItems replaces the whole list,
     * so notifyDataSetChanged redraws every row, and an empty list clears them.
     */
    public void onEvent(final SearchDataEvent event) {
        Logger.getInstance().debug("SearchContentActivity", "SearchDataEvent data list size:%s", event.getItems().size());

        adapter.setItems(event.getItems());
        adapter.notifyDataSetChanged();
        loadingHelper.hide();
    }

    /**
     * Each open method starts the target screen and then finishes search, so Back from there does
     * not return to the results.
     */
    protected void openChat(ChatMessage message) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.setAction(ChatActions.ACTION_SHOW_MESSAGE);
        // The message's contextId is passed as the contact id, along with the message id, for
        // ACTION_SHOW_MESSAGE.
        intent.putExtra("contactId", message.contextId);
        intent.putExtra("messageId", message.id);
        startActivity(intent);
        finish();
    }

    protected void openContent(Content content) {
        ContentDetailActivity.start(this, content.id, "search", "content", null, null);
        finish();
    }

    protected void openProfile(User user) {
        startActivity(ProfileInfoActivity.createUserEntryIntent(this, user));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen name is set on every resume and cleared on pause, so it names this screen
        // only while it is in front. Each resume also tracks a content_search event.
        pageTracker.setCurrentScreen(ScreenName.SEARCH_CONTENT);
        analytics.track("content_search", null, true);
    }

    @Override
    protected void onPause() {
        super.onPause();

        pageTracker.setCurrentScreen((ScreenName) null);
    }

    @Override
    public void onStart() {
        super.onStart();
        eventBus.register(this);
        if (searchPending) {
            // Posted with no delay, because the search was already scheduled when onStop removed
            // it.
            handler.post(searchRunnable);
        }
    }

    @Override
    public void onStop() {
        // Removing the callback stops a delayed search from starting while the activity is not
        // registered for its result. searchPending stays true, so onStart runs the search again.
        handler.removeCallbacks(searchRunnable);
        eventBus.unregister(this);
        super.onStop();
    }

    /**
     * Keeps one flat list of SearchResultItem, each holding a type and a data object. The type
     * selects the layout, the holder class and the view model for that row.
     */
    public static class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public interface OnItemClickListener {
            void onItemClick(View view, Object data, int type, int index);
        }

        /**
         * setItems copies the given entries into this list, so adding to or removing from the
         * caller's list later is not seen here.
         */
        private List<SearchResultItem> items = new ArrayList<>();
        private OnItemClickListener listener;

        public SearchResultAdapter(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Each case pairs a type with the layout whose holder class onBindViewHolder casts to
            // for the same type.
            switch (viewType) {
                case 2:
                    ContentItemBinding contentBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.listitem_search_content, parent, false);
                    holder = new ContentResultHolder(contentBinding);
                    break;
                case 3:
                    MessageItemBinding messageBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.listitem_search_message, parent, false);
                    holder = new MessageResultHolder(messageBinding);
                    break;
                case 1:
                case 5:
                case 6:
                    ContactItemBinding contactBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.listitem_search_contact, parent, false);
                    holder = new ContactResultHolder(contactBinding);
                    break;
                case 4:
                    View emptyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_search_no_result, parent, false);
                    holder = new EmptyResultHolder(emptyView);
                    break;
                case 0:
                    TitleItemBinding titleBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.listitem_search_title, parent, false);
                    holder = new TitleResultHolder(titleBinding);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            switch (getItemViewType(position)) {
                case 2:
                    ContentResultHolder contentHolder = (ContentResultHolder) holder;
                    // A view model is created for each bind, so a recycled row reports its new
                    // position.
                    contentHolder.binding.setViewModel(new ContentItemPresenter(listener, position));
                    Content content = (Content) items.get(position).getData();
                    contentHolder.binding.getViewModel().bind(content);
                    break;
                case 3:
                    MessageResultHolder messageHolder = (MessageResultHolder) holder;
                    messageHolder.binding.setViewModel(new MessageItemPresenter(listener, position));
                    ChatMessage message = (ChatMessage) items.get(position).getData();
                    messageHolder.binding.getViewModel().bind(message);
                    break;
                case 1:
                case 5:
                case 6:
                    ContactResultHolder contactHolder = (ContactResultHolder) holder;
                    // The contact view model also receives the exact type, because 1, 5 and 6
                    // share this row but are reported separately to the click listener.
                    contactHolder.binding.setViewModel(new ContactItemPresenter(listener, position, getItemViewType(position)));
                    User user = (User) items.get(position).getData();
                    contactHolder.binding.getViewModel().bind(user);
                    break;
                case 4:
                    // the empty result view has nothing to bind
                    break;
                case 0:
                    TitleResultHolder titleHolder = (TitleResultHolder) holder;
                    // Unlike the other rows, the title view model is created once per holder and
                    // reused, since it takes no listener or position.
                    if (titleHolder.binding.getViewModel() == null) {
                        titleHolder.binding.setViewModel(new TitleItemPresenter());
                    }
                    // String.valueOf turns a null title into the text "null" instead of throwing.
                    titleHolder.binding.getViewModel().bind(String.valueOf(items.get(position).getData()));
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The item's stored type drives onCreateViewHolder, onBindViewHolder and the click
            // handler's switch.
            return items.get(position).getType();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Does not notify the view; the caller must call notifyDataSetChanged, as onEvent does.
         */
        public void setItems(List<SearchResultItem> data) {
            items.clear();
            items.addAll(data);
        }
    }

    /**
     * Each holder keeps its binding so that onBindViewHolder can set a fresh view model on a
     * recycled row.
     */
    private static class ContentResultHolder extends RecyclerView.ViewHolder {
        ContentItemBinding binding;

        public ContentResultHolder(ContentItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private static class MessageResultHolder extends RecyclerView.ViewHolder {
        MessageItemBinding binding;

        public MessageResultHolder(MessageItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private static class ContactResultHolder extends RecyclerView.ViewHolder {
        ContactItemBinding binding;

        public ContactResultHolder(ContactItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private static class TitleResultHolder extends RecyclerView.ViewHolder {
        TitleItemBinding binding;

        public TitleResultHolder(TitleItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * The no-result row has no binding, since nothing is bound to it.
     */
    private static class EmptyResultHolder extends RecyclerView.ViewHolder {
        public EmptyResultHolder(View itemView) {
            super(itemView);
        }
    }
}
