/*
 * Builds feed rows in code, without layout files, and binds them. bind() installs one shared
 * RowBinder on an adapter. Its create() picks a holder from the view type: either recipient type
 * gives a RecipientHolder, and anything else gives a PostHolder whose content view comes from
 * contentViewFor. Its bind() dispatches on the holder's class and casts the item to match. Each
 * PostHolder gets its own ContentView instance, created once and reused across binds.
 */
package co.s12e.one.v2.feed.data.binder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.s12e.one.v2.feed.model.items.FeedItemModel;
import co.s12e.one.v2.feed.ui.items.FeedItem;
import co.s12e.one.v2.feed.ui.views.ContentView;
import co.s12e.one.v2.feed.ui.views.DefaultContentView;
import co.s12e.one.v2.feed.ui.views.ImageContentView;
import co.s12e.one.v2.feed.ui.views.LinkContentView;
import co.s12e.one.v2.feed.ui.views.PollContentView;
import co.s12e.one.v2.feed.ui.views.TextContentView;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.feed.views.FeedItemFooterView;
import co.s12e.one.v2.feed.views.FeedItemHeaderView;
import co.s12e.one.v2.feed.views.FeedItemHeaderViewIndicator;

/**
 * Gives a feed adapter its row views by view type: a feed post (FeedItem) is a card of the
 * send-state indicator, the header (avatar, name, menu), the content view of its kind and the
 * footer (recipients, times, actions); a recipient (FeedItemModel) is a small avatar and name.
 */
public class AdapterBinder {
    private AdapterBinder() {
    }

    public static void bind(in.srain.cube.views.a.a_2<?> adapter) {
        adapter.setRowBinder(ROWS);
    }

    /**
     * A single instance serves every adapter because it keeps no fields; all per-row state lives
     * in the holders.
     */
    private static final in.srain.cube.views.a.a_2.RowBinder ROWS = new in.srain.cube.views.a.a_2.RowBinder() {
        @Override
        public RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {
            // Recipient types are checked first, so a view type equal to one of them always gets a
            // recipient row, even if a content kind shared the value.
            if (viewType == FeedItemModel.VIEW_TYPE_APP_RECIPIENT || viewType == FeedItemModel.VIEW_TYPE_PHONE_RECIPIENT) {
                return new RecipientHolder(parent.getContext());
            }
            return new PostHolder(parent, contentViewFor(viewType));
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, int dataPosition, Object item) {
            // A holder of any other class is left unbound, and the item must match the holder's
            // kind or the cast throws ClassCastException.
            if (holder instanceof PostHolder) {
                ((PostHolder) holder).bind(dataPosition, (FeedItem) item);
            } else if (holder instanceof RecipientHolder) {
                ((RecipientHolder) holder).bind((FeedItemModel) item);
            }
        }
    };

    /**
     * Any view type not listed, including a new content kind, falls back to DefaultContentView
     * instead of failing.
     */
    private static ContentView contentViewFor(int viewType) {
        switch (viewType) {
            case FeedItem.VIEW_TYPE_TEXT:
                return new TextContentView();
            case FeedItem.VIEW_TYPE_IMAGE:
                return new ImageContentView();
            case FeedItem.VIEW_TYPE_POLL:
                return new PollContentView();
            case FeedItem.VIEW_TYPE_LINK:
                return new LinkContentView();
            default:
                return new DefaultContentView();
        }
    }

    /** One post of the feed. */
    static class PostHolder extends RecyclerView.ViewHolder {
        final FeedItemHeaderViewIndicator indicator;
        final FeedItemHeaderView header;
        final ContentView contentView;
        final FeedItemFooterView footer;

        PostHolder(ViewGroup parent, ContentView contentView) {
            // The card is a vertical LinearLayout whose children are added in display order
            // (indicator, header, content, footer), and bind() binds them in that same order.
            super(new LinearLayout(parent.getContext()));
            Context context = parent.getContext();
            LinearLayout card = (LinearLayout) itemView;
            card.setOrientation(LinearLayout.VERTICAL);
            // Opaque white (alpha FF), so the card covers whatever lies behind the list.
            card.setBackgroundColor(0xFFFFFFFF);
            // The root needs RecyclerView.LayoutParams because it is the item view; it fills the
            // list's width and wraps its height.
            card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            indicator = new FeedItemHeaderViewIndicator(context);
            header = new FeedItemHeaderView(context);
            this.contentView = contentView;
            footer = new FeedItemFooterView(context);
            card.addView(indicator, matchWidth());
            card.addView(header, matchWidth());
            // The ContentView builds its view here, once per holder, with the card as parent,
            // before any bind reaches it.
            card.addView(contentView.createView(LayoutInflater.from(context), card), matchWidth());
            card.addView(footer, matchWidth());
        }

        void bind(int position, FeedItem item) {
            indicator.bind(position, item);
            header.bind(position, item);
            contentView.bind(position, item);
            // footer.bind returns the visibility to apply, which lets a post whose footer has
            // nothing to show hide it.
            footer.setVisibility(footer.bind(position, item));
        }

        private static LinearLayout.LayoutParams matchWidth() {
            return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** One recipient in a post's footer. */
    static class RecipientHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        RecipientHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // size is 24 dp in pixels: at density 2.0 it is 48 px, giving a 48 x 48 avatar and 12
            // px (size / 4) of side padding.
            int size = (int) (24 * context.getResources().getDisplayMetrics().density);
            row.setPadding(size / 4, 0, size / 4, 0);
            avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));
            name = new TextView(context);
            name.setPadding(size / 4, 0, 0, 0);
            row.addView(name);
            // Both axes wrap their content, so the row is only as wide as its avatar, the gap and
            // the name.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void bind(FeedItemModel model) {
            name.setText(model.getName());
            ImageLoader.loadAvatar(avatar, model.getAvatar(), model.getName());
            // Visibility is reset on every bind, so a reused row shows even if its visibility was
            // changed before it was recycled.
            itemView.setVisibility(View.VISIBLE);
        }
    }
}
