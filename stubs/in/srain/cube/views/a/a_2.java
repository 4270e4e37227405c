// Stand-in for Cube SDK's RecyclerView adapter with header views, under its obfuscated name
// in.srain.cube.views.a.a_2 (not served): header views first, then the data items; the rows of
// the data items come from a RowBinder (set by the app's AdapterBinder).
package in.srain.cube.views.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class a_2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Makes and fills the row views of the data items. */
    public interface RowBinder {
        RecyclerView.ViewHolder create(ViewGroup parent, int viewType);

        void bind(RecyclerView.ViewHolder holder, int dataPosition, Object item);
    }

    private static final int HEADER_TYPE_BASE = -1000;

    private final List<View> headers = new ArrayList<View>();
    private List<T> items = new ArrayList<T>();
    private RowBinder rowBinder;

    /** The view type of data item position (getDataItemViewType). */
    protected abstract int f(int position);

    public void setRowBinder(RowBinder binder) {
        this.rowBinder = binder;
    }

    /** addHeaderView. */
    public void a(View header) {
        headers.add(header);
    }

    /** setList: the list is kept as given. */
    public void a(List<T> list) {
        items = list == null ? new ArrayList<T>() : list;
    }

    /** getDataItemCount. */
    public int b() {
        return items.size();
    }

    /** getHeaderViewCount. */
    public int c() {
        return headers.size();
    }

    /** getDataItem. */
    public T h(int position) {
        return items.get(position);
    }

    /** The adapter position of an item (headers first), or -1. */
    public int g(T item) {
        int index = items.indexOf(item);
        return index < 0 ? -1 : index + headers.size();
    }

    /** notifyDataSetChanged. */
    public void e() {
        notifyDataSetChanged();
    }

    /** notifyItemChanged; an unknown position (-1) refreshes all. */
    public void c(int position) {
        if (position < 0) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(position);
        }
    }

    /** notifyItemRemoved; an unknown position (-1) refreshes all. */
    public void e(int position) {
        if (position < 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_TYPE_BASE - position;
        }
        return f(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= HEADER_TYPE_BASE && HEADER_TYPE_BASE - viewType < headers.size()) {
            View header = headers.get(HEADER_TYPE_BASE - viewType);
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            return new RecyclerView.ViewHolder(header) {
            };
        }
        if (rowBinder == null) {
            throw new IllegalStateException("no RowBinder for view type " + viewType);
        }
        return rowBinder.create(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < headers.size()) {
            return;
        }
        rowBinder.bind(holder, position - headers.size(), items.get(position - headers.size()));
    }
}
