/*
 * Maps each row to a view type through the subclass's getItemType, then uses the Renderer
 * registered for that type both to inflate the row view and to fill it with the item. The adapter
 * holds the renderers and the items; setItems replaces the item list whole, and rows read it by
 * position. Each created row gets one click listener that reports the row's current adapter
 * position to the OnItemClickListener.
 */
package co.s12e.one.v2.features.ActivityCenter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are drawn by the renderer registered for each view type (see
 * NoteItemViewTypes); a tap on a row goes to the OnItemClickListener with its position.
 */
public abstract class BaseNoteAdapter<T> extends RecyclerView.Adapter<BaseNoteAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /** Makes and fills the rows of one view type. */
    public interface Renderer<T> {
        View create(ViewGroup parent);

        void bind(View view, T item);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keyed by view type; registering a type again replaces its renderer.
     */
    private final SparseArray<Renderer<T>> renderers = new SparseArray<Renderer<T>>();
    private List<T> items = new ArrayList<T>();
    private OnItemClickListener listener;

    protected abstract int getItemType(int position);

    public void registerRenderer(int viewType, Renderer<T> renderer) {
        renderers.put(viewType, renderer);
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /** Shows these items (the list is kept, not copied); the caller notifies. */
    public void setItems(List<T> items) {
        // A null list becomes empty, so getItemCount returns 0 instead of failing.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Renderer<T> renderer = renderers.get(viewType);
        if (renderer == null) {
            // A view type from getItemType with no registered renderer fails here, when its first
            // row is created.
            throw new IllegalArgumentException("no renderer for view type " + viewType);
        }
        final Holder holder = new Holder(renderer.create(parent));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, not bind time, so a recycled or moved row reports where it is
                // now; NO_POSITION during a pending layout change is ignored.
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        renderers.get(getItemViewType(position)).bind(holder.itemView, getItem(position));
    }
}
