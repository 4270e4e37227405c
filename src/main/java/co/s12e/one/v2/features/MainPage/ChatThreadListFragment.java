/*
 * Shows the user's chat threads in a vertical list, reloads them from ContactStore each time the
 * fragment resumes, and opens a chat when a row is tapped. refresh starts an asynchronous query
 * whose result arrives on the main thread. The result is stored in the adapter and announced with
 * notifyDataSetChanged, and the adapter observer then shows or hides the empty placeholder. A
 * static counter numbers every load so that only the newest load's result is applied. The binding
 * made in onCreateView must exist before any result or scrollToTop call arrives.
 */
package co.s12e.one.v2.features.MainPage;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.activities.chat.ChatActions;
import co.s12e.one.activities.chat.ChatActivity;
import co.s12e.one.databinding.ChatThreadItemBinding;
import co.s12e.one.databinding.FragmentChatThreadListBinding;
import co.s12e.one.logging.Logger;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.model.ChatThread;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.view.activity.BaseFragment;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatThreadListFragment extends BaseFragment implements ChatThreadItemModel.ChatThreadSelectListener {
    /**
     * Static, so load numbers are shared by every instance of this fragment; each refresh
     * increments it, and a result is applied only while its number still matches.
     */
    private static long latestLoadId = 0;
    protected ChatThreadAdapter adapter;
    protected FragmentChatThreadListBinding binding;
    Analytics tracker;
    private int placeholderThreshold;

    public static ChatThreadListFragment newInstance() {
        return new ChatThreadListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
        // Read in onCreate, before onCreateView registers the adapter observer, so updateEmptyView
        // has the threshold when the first data change arrives.
        placeholderThreshold = getResources().getInteger(R.integer.main_chat_placeholder_critical);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = (FragmentChatThreadListBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_chat_thread_list, container, false);

        setupRecyclerView(binding.chatThreadList);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setChatFragment(this);
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void refresh() {
        loadChatThreads2();
    }

    public void scrollToTop() {
        // Uses the binding from onCreateView, so calling this before the view is created throws a
        // NullPointerException.
        binding.chatThreadList.scrollToPosition(0);
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        Logger.getInstance().info("feed-list", "ChatThreadListFragment::setupRecyleView");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        if (Build.VERSION.SDK_INT >= 21) {
            recyclerView.setPadding(0, 0, 0, 0);
        }
        adapter = new ChatThreadAdapter(this);
        // Only onChanged is overridden, and it fires for the notifyDataSetChanged call in
        // handleThreads; finer-grained calls such as notifyItemChanged would not update the
        // placeholder.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyView();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void updateEmptyView() {
        // The placeholder stays visible until the thread count exceeds the threshold, not merely
        // until the list is non-empty: with a threshold of 3, three threads keep it shown and a
        // fourth hides it. A missing adapter or list counts as zero threads.
        boolean hasContent = (adapter != null && adapter.threads != null ? adapter.threads.size() : 0) > placeholderThreshold;
        binding.emptyPlaceholder.setVisibility(hasContent ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onChatThreadClicked(ChatThread chatThread) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.setAction(ChatActions.ACTION_OPEN_CHAT);
        // The thread's id travels under the contactId key.
        intent.putExtra("contactId", chatThread.id);
        startActivity(intent);
        // Analytics are sent after the chat is started. Each flag is encoded as "1" or "0", and
        // is_mocha is "1" only for the thread whose id is "1".
        HashMap<String, String> properties = new HashMap<>();
        properties.put("unread_chat_counter", chatThread.unread + "");
        properties.put("delivery_fail", chatThread.warningFlag ? "1" : "0");
        properties.put("send_fail", chatThread.errorFlag ? "1" : "0");
        properties.put("is_mocha", chatThread.id.equals("1") ? "1" : "0");
        Analytics.getInstance().track("chat_view.chat_thread", properties, true);
    }

    private void loadChatThreads2() {
        final long loadId = ++latestLoadId;
        Logger.getInstance().info("v2.view.activity.ChatThreadListFragment", "loadChatThreads(%d) started.", loadId);
        // Results are observed on the main thread, so handleThreads can touch the adapter and
        // views directly.
        ContactStore.getAllChatThreads()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(settings)
                .subscribe(new Subscriber<List<ChatThread>>() {
                    @Override
                    public void onNext(List<ChatThread> chatThreads) {
                        // Every emitted list passes the stale-load check before it reaches the
                        // adapter.
                        handleThreads(chatThreads);

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed load is only logged; the list keeps what the last successful
                        // load set.
                        Logger.getInstance().info("v2.view.activity.ChatThreadListFragment", "loadChatThreads(%d) failed: %s", loadId, t);

                    }

                    public void handleThreads(List<ChatThread> chatThreads) {
                        // A newer load has started; drop this stale result
                        if (loadId != latestLoadId) {
                            Logger.getInstance().info("v2.view.activity.ChatThreadListFragment", "loadChatThreads(%d) cancelled! (current task id = %d)", loadId, latestLoadId);
                            return;
                        }
                        Logger.getInstance().info("v2.view.activity.ChatThreadListFragment", "loadChatThreads(%d) workded!", loadId);
                        // Read from the RecyclerView instead of the adapter field; both refer to
                        // the instance created in setupRecyclerView.
                        ChatThreadAdapter chatThreadAdapter = (ChatThreadAdapter) binding.chatThreadList.getAdapter();
                        chatThreadAdapter.setThreads(chatThreads);
                        // A full data-set change is needed because the whole list was replaced,
                        // and it is also what triggers the observer that updates the placeholder.
                        chatThreadAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Keeps the row's binding so onBindViewHolder can reuse its model instead of creating a new
     * one.
     */
    private static class ChatThreadViewHolder extends RecyclerView.ViewHolder {
        ChatThreadItemBinding binding;

        public ChatThreadViewHolder(ChatThreadItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Holds the thread list and creates one ChatThreadItemModel per row view. The model is
     * injected through the fragment's component, which is why the adapter keeps the fragment.
     */
    private static class ChatThreadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ChatThread> threads = new ArrayList<>();
        private ChatThreadListFragment fragment;

        public ChatThreadAdapter(ChatThreadListFragment fragment) {
            this.fragment = fragment;

        }

        public void setThreads(List<ChatThread> threads) {
            // Keeps the caller's list itself, not a copy, so later changes to that list reach the
            // rows only after another notify.
            this.threads = threads;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.chat_thread_item, parent, false);
            return new ChatThreadViewHolder((ChatThreadItemBinding) binding);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ChatThreadViewHolder) {
                ChatThreadViewHolder typed = (ChatThreadViewHolder) holder;
                // A new holder gets its model once; a recycled holder keeps that model and only
                // swaps in the ChatThread, so there is no new injection on each bind.
                if (typed.binding.getModel() == null) {
                    ChatThreadItemModel model = new ChatThreadItemModel(threads.get(position), fragment);
                    fragment.getComponent().inject(model);
                    typed.binding.setModel(model);
                } else {
                    typed.binding.getModel().setChatThread(threads.get(position));
                }
                // Applies the binding now rather than on the next frame, so a recycled row does
                // not briefly show the previous thread's data.
                typed.binding.executePendingBindings();
            }
        }

        @Override
        public int getItemCount() {
            // Zero rows until the first load completes, since threads starts as an empty list.
            return threads.size();
        }

    }
}
