/*
 * Shows the items of a post or poll being made as a horizontal row of square cells, and edits them
 * in place. The list handed to the constructor is the adapter's own backing list, so blank entries
 * are removed from the caller's list too. A picture item shows its image, and a text-only item
 * shows its name on a poll color. A poll gets one extra last cell that asks for a text and adds it
 * through addItem; every item's "x" goes through removeItem. Both paths redraw the whole list and
 * ask the host activity to rebuild its options menu.
 */
package co.s12e.one.v2.features.ContentCreation;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.AnalyticsEvents;
import co.s12e.one.v2.dialogs.TextInputDialog;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.WebFile;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * The picked pictures of a post, or the options of a poll (pictures, or texts: a WebFile with only a
 * name), as a row of square cells; a cell's "x" removes it. Blank WebFiles in the given list are placeholders of the editors:
 * they are dropped. A poll ends with an "add text option" cell.
 */
public class WebFileAdapter extends RecyclerView.Adapter<WebFileAdapter.Holder> {
    /**
     * View types: real items use 0, and the trailing "+" cell of a poll uses 1, so recycled cells
     * of one kind are never bound as the other.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_ADD_TEXT = 1;

    private final Fragment fragment;
    private final EventBus bus;
    private final RecyclerView recycler;
    /**
     * Not a copy: this is the caller's list, edited in place by the constructor, addItem and
     * removeItem.
     */
    private final ArrayList<WebFile> items;
    private final Content.Type type;

    public WebFileAdapter(Fragment fragment, EventBus bus, RecyclerView recycler, ArrayList<WebFile> items, Content.Type type) {
        this.fragment = fragment;
        this.bus = bus;
        this.recycler = recycler;
        this.items = items;
        this.type = type;
        // Walks backwards so removing an entry doesn't shift the ones still to be checked; going
        // forwards over [blank, blank, a], the second blank would slide into the visited index and
        // be skipped.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (isBlank(items.get(i))) {
                items.remove(i);
            }
        }
    }

    private static boolean isBlank(WebFile file) {
        // A text option has a name but no thumbnail or source, so it is not blank; only null or an
        // entry with neither is dropped.
        return file == null || (TextUtils.isEmpty(file.getThumbnailOrSource()) && TextUtils.isEmpty(file.getName()));
    }

    /** The picked items (no placeholder), in order. */
    public ArrayList<WebFile> getItems() {
        // A copy, so callers can't change the backing list without the adapter redrawing.
        return new ArrayList<>(items);
    }

    public WebFile getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A poll has one cell more than it has items; with 3 options there are 4 cells, and
        // position 3 is the "+" cell.
        return items.size() + (type == Content.Type.POLL ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only positions past the last item are the "+" cell, which is the final position of a
        // poll.
        return position < items.size() ? VIEW_TYPE_ITEM : VIEW_TYPE_ADD_TEXT;
    }

    public void addItem(WebFile item) {
        // contains compares with WebFile's equals, so an item equal to one already present is
        // ignored, as are blank ones.
        if (isBlank(item) || items.contains(item)) {
            return;
        }
        items.add(item);
        notifyDataSetChanged();
        // A new item is always appended, so the row scrolls to the last item (in a poll, just
        // before the "+" cell).
        recycler.scrollToPosition(items.size() - 1);
    }

    public void removeItem(WebFile item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell is square, twice the action button size on each side.
        int size = parent.getResources().getDimensionPixelSize(R.dimen.action_button_size) * 2;
        FrameLayout cell = new FrameLayout(parent.getContext());
        cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        cell.setBackgroundColor(0xFFEEEEEE);
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(parent.getContext());
        text.setGravity(Gravity.CENTER);
        text.setPadding(8, 8, 8, 8);
        cell.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView remove = new TextView(parent.getContext());
        remove.setText("\u2715");
        remove.setPadding(12, 4, 12, 4);
        // Added last, so the FrameLayout draws the "x" above the image and text, in the top end
        // corner.
        cell.addView(remove, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new Holder(cell, image, text, remove);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The "+" cell hides the image and the "x" and opens the option dialog on a tap.
        if (getItemViewType(position) == VIEW_TYPE_ADD_TEXT) {
            holder.image.setVisibility(View.GONE);
            holder.remove.setVisibility(View.GONE);
            holder.text.setText("+");
            holder.text.setBackgroundColor(Color.TRANSPARENT);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTextOption();
                }
            });
            return;
        }
        final WebFile item = items.get(position);
        holder.remove.setVisibility(View.VISIBLE);
        // No thumbnail or source means a text option: its name is drawn on a color chosen by
        // position.
        if (TextUtils.isEmpty(item.getThumbnailOrSource())) {
            holder.image.setVisibility(View.GONE);
            holder.text.setText(item.getName());
            int colors = AnalyticsEvents.pollOptionColors.length;
            // Colors cycle by position; with 4 colors, position 5 would take color 1.
            holder.text.setBackgroundColor(holder.itemView.getResources().getColor(AnalyticsEvents.pollOptionColors[position % colors]));
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // Clears the text and color a recycled cell may still hold from a text option bound
            // earlier.
            holder.text.setText(null);
            holder.text.setBackgroundColor(Color.TRANSPARENT);
            ImageLoader.load(holder.image, item.getThumbnailOrSource(), null);
        }
        // A cell may be reused for another item, so an old tap handler is cleared; only the "x"
        // reacts here.
        holder.itemView.setOnClickListener(null);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(item);
                // The fragment can be detached when the tap arrives, leaving no activity whose
                // menu could be rebuilt.
                if (fragment.getActivity() != null) {
                    fragment.getActivity().invalidateOptionsMenu();
                }
            }
        });
    }

    /** Asks for an option's text and adds it as a text option. */
    private void addTextOption() {
        // No dialog once there are as many items as poll colors, or when the fragment has no
        // activity.
        if (fragment.getActivity() == null || items.size() >= AnalyticsEvents.pollOptionColors.length) {
            return;
        }
        TextInputDialog.show(fragment.getActivity(), R.string.p12_hint_option, "", new TextInputDialog.OnTextEnteredListener() {
            @Override
            public void onTextEntered(String text) {
                // Whitespace-only input is ignored, and the name is stored trimmed: "  Yes "
                // becomes "Yes".
                if (!TextUtils.isEmpty(text.trim())) {
                    WebFile option = new WebFile();
                    option.setName(text.trim());
                    // addItem still refuses a text equal to an existing item.
                    addItem(option);
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().invalidateOptionsMenu();
                    }
                }
            }
        });
    }

    /**
     * Holds the cell's three child views, so binding needs no lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView text;
        final TextView remove;

        Holder(View itemView, ImageView image, TextView text, TextView remove) {
            super(itemView);
            this.image = image;
            this.text = text;
            this.remove = remove;
        }
    }
}
