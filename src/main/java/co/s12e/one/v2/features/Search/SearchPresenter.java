/*
 * Turns a query from the search page into a flat list of rows. search() records the query in
 * latestQuery, runs the lookup on the app's request queue and flattens the results with toItems().
 * deliver() then moves back to the main thread, where only a query still equal to latestQuery is
 * posted. The injected eventBus is used when set, otherwise the default bus.
 */
package co.s12e.one.v2.features.Search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.local_search.LocalSearchManager;
import co.s12e.one.logging.Logger;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.User;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the searches of SearchContentActivity on the background queue through LocalSearchManager
 * and posts the results as one list, in sections with a title row each, on the main thread as a
 * SearchDataEvent. A search that finds nothing gives a single "no result" row; a result that
 * arrives after a newer search started is dropped.
 */
public class SearchPresenter {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by search() on the calling thread and read inside deliver()'s main-thread runnable,
     * hence volatile; it alone decides whether a result is still wanted.
     */
    private volatile String latestQuery;

    protected EventBus eventBus;

    public SearchPresenter(Context context) {
        this.context = context;
    }

    public void search(final String query) {
        // Set before the blank check so that a blank query also overrides a search still running:
        // typing "ab" and then clearing the field drops the "ab" results when they arrive.
        latestQuery = query;
        // A null, empty or whitespace-only query never reaches the store and delivers an empty
        // list, not the "no result" row that toItems would build.
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(query.trim())) {
            deliver(query, new ArrayList<SearchResultItem>());
            return;
        }
        App.getInstance().getRequestQueue().execute(new Runnable() {
            @Override
            public void run() {
                List<SearchResultItem> items;
                // Any exception from opening the store or searching is logged with its message.
                // The search still delivers rows, built from a newly constructed Results.
                try {
                    items = toItems(getManager().search(query));
                } catch (Exception e) {
                    Logger.getInstance().warn("SearchPresenter", "search failed: %s", e.getMessage());
                    items = toItems(new LocalSearchManager.Results());
                }
                deliver(query, items);
            }
        });
    }

    /** The signed-in user's: another user's store is left for this one's. */
    private LocalSearchManager getManager() {
        // The store name is the user id followed by "_db", so user 42 gets store "42_db".
        return LocalSearchManager.init(context, App.getInstance().getUserId() + "_db");
    }

    private List<SearchResultItem> toItems(LocalSearchManager.Results results) {
        List<SearchResultItem> items = new ArrayList<>();
        // Sections keep a fixed order (contacts, contents, messages), and a section whose list is
        // empty gets no title row.
        if (results.isEmpty()) {
            items.add(new SearchResultItem(SearchResultItem.TYPE_NO_RESULT, null));
            return items;
        }
        if (!results.contacts.isEmpty()) {
            items.add(new SearchResultItem(SearchResultItem.TYPE_TITLE, context.getString(R.string.search_title_contacts)));
            for (User user : results.contacts) {
                items.add(new SearchResultItem(SearchResultItem.TYPE_CONTACT, user));
            }
        }
        if (!results.contents.isEmpty()) {
            items.add(new SearchResultItem(SearchResultItem.TYPE_TITLE, context.getString(R.string.search_title_contents)));
            for (Content content : results.contents) {
                items.add(new SearchResultItem(SearchResultItem.TYPE_CONTENT, content));
            }
        }
        if (!results.messages.isEmpty()) {
            items.add(new SearchResultItem(SearchResultItem.TYPE_TITLE, context.getString(R.string.search_title_messages)));
            for (ChatMessage message : results.messages) {
                items.add(new SearchResultItem(SearchResultItem.TYPE_MESSAGE, message));
            }
        }
        return items;
    }

    private void deliver(final String query, final List<SearchResultItem> items) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Compared on the main thread at delivery time, not when the search started, so
                // results for "a" that arrive after "ab" was typed are dropped. TextUtils.equals
                // also counts two nulls as equal.
                if (TextUtils.equals(query, latestQuery)) {
                    (eventBus != null ? eventBus : EventBus.getDefault()).post(new SearchDataEvent(query, items));
                }
            }
        });
    }
}
