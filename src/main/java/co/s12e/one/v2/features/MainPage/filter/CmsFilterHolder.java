/*
 * Builds the feed's top bar from an already inflated view. The constructor finds the header line
 * and the chip bar, adds one chip per label and forwards each chip selection to a listener that is
 * set later. The header line switches between two modes: showFriendRequest makes it a clickable
 * prompt, and showNewsFeed puts back the stored or default header and makes it inert. setHeader
 * only stores text, which shows on the next showNewsFeed call.
 */
package co.s12e.one.v2.features.MainPage.filter;

import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.ActivityCenter.NoteActivity;
import co.s12e.one.v2.model.FriendRequest;

import com.calleren.android.ui_library.ui.FilterView;

/**
 * The feed's top bar (layout ui_cms_filter): a header line, showing either the feed's header or
 * the latest friend request (tap opens the notifications), and filter chips (all, images, links,
 * polls, mine, saved) that report the chosen Filter.
 */
public class CmsFilterHolder {
    public interface OnFilterChangedListener {
        void onFilterChanged(Filter filter);
    }

    /**
     * Which contents the feed lists, in the terms of ContentStore.filter: type 0 all, 2 images,
     * 3 links, 4 polls; target 0 everyone, 1 the user's own; favored only saved ones.
     */
    public static class Filter {
        public final int type;
        public final int target;
        public final boolean favored;

        public Filter(int type, int target, boolean favored) {
            this.type = type;
            this.target = target;
            this.favored = favored;
        }

        public static final Filter ALL = new Filter(0, 0, false);
    }

    /**
     * LABELS and FILTERS are parallel arrays, so they must keep the same length and order. Chip i
     * shows LABELS[i] and reports FILTERS[i]; for example, the fifth chip (index 4) reports
     * Filter(0, 1, false), which is all types from the user's own contents.
     */
    private static final int[] LABELS = {
            R.string.feed_filter_all, R.string.feed_filter_images, R.string.feed_filter_links,
            R.string.feed_filter_polls, R.string.feed_filter_mine, R.string.feed_filter_favourites
    };
    private static final Filter[] FILTERS = {
            Filter.ALL, new Filter(2, 0, false), new Filter(3, 0, false),
            new Filter(4, 0, false), new Filter(0, 1, false), new Filter(0, 0, true)
    };

    private final View root;
    private final TextView headerText;
    private final FilterView filterView;
    /**
     * Stays null until setOnFilterChangedListener is called, and selections made before then are
     * dropped, not queued.
     */
    private OnFilterChangedListener listener;
    private String header;

    public CmsFilterHolder(View root) {
        this.root = root;
        headerText = (TextView) root.findViewById(R.id.cms_filter_header);
        filterView = (FilterView) root.findViewById(R.id.filter_view);
        for (int label : LABELS) {
            filterView.addTextItem(root.getContext().getString(label));
        }
        // Chip 0 starts selected, which matches Filter.ALL. This runs before the selection
        // listener is attached.
        filterView.setSelectedIndex(0);
        filterView.setListener(new FilterView.OnSelectionChangeListener() {
            @Override
            public void onSelected(int selectedIndex) {
                // An index with no matching FILTERS entry, such as -1, reports nothing.
                if (listener != null && selectedIndex >= 0 && selectedIndex < FILTERS.length) {
                    listener.onFilterChanged(FILTERS[selectedIndex]);
                }
            }
        });
        // header is still null at this point, so the default news-feed text shows first.
        showNewsFeed();
    }

    public View getView() {
        return root;
    }

    public void setOnFilterChangedListener(OnFilterChangedListener listener) {
        this.listener = listener;
    }

    public void setFilterVisible(boolean visible) {
        filterView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The feed's header text (null: the default "News feed"). */
    public void setHeader(String header) {
        // The header line changes only at the next showNewsFeed call.
        this.header = header;
    }

    public void showFriendRequest(final FriendRequest friendRequest) {
        // Uses the target's name when both the target and its name are set; otherwise it uses the
        // request's own name.
        String name = friendRequest.target != null && friendRequest.target.name != null
                ? friendRequest.target.name : friendRequest.name;
        headerText.setText(root.getContext().getString(R.string.feed_header_friend_request, name));
        headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(NoteActivity.newIntent(v.getContext()));
            }
        });
    }

    public void showNewsFeed() {
        headerText.setText(header != null ? header : root.getContext().getString(R.string.feed_header_news));
        // Clearing the listener and clickability undoes what showFriendRequest set, so the
        // news-feed header no longer opens the notifications.
        headerText.setOnClickListener(null);
        headerText.setClickable(false);
    }
}
