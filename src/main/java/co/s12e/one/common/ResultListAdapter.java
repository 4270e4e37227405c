/*
 * Wraps a SimpleListAdapter and can add one closing row after its rows, holding a centred dash.
 * The row shows only when showEnd is set, setAllLoaded(true) has been called and the wrapped
 * adapter has rows. Every position below the wrapped count is passed straight through. The end
 * position gets its own view type, a null item, id -1 and no clicks.
 */
package co.s12e.one.common;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calleren.android.ui_library.adapter.SimpleListAdapter;

/**
 * A list of results paged in from somewhere: wraps the adapter that holds the rows and knows
 * whether every page has been loaded. With showEnd set, a last row says so once all are loaded.
 */
public class ResultListAdapter extends BaseAdapter {
    private final SimpleListAdapter wrapped;
    private final Context context;
    private final boolean showEnd;
    private boolean allLoaded;

    public ResultListAdapter(SimpleListAdapter wrapped, Context context, boolean showEnd) {
        this.wrapped = wrapped;
        this.context = context;
        this.showEnd = showEnd;
        // Passes the wrapped adapter's changes on, since this adapter's count and rows come from
        // it and the list would otherwise not redraw.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public SimpleListAdapter getWrappedAdapter() {
        return wrapped;
    }

    public boolean isAllLoaded() {
        return allLoaded;
    }

    public void setAllLoaded(boolean allLoaded) {
        // Notifies only when the end row appears or goes. With an empty wrapped adapter, setting
        // true changes nothing and no notify is sent.
        boolean hadEndRow = hasEndRow();
        this.allLoaded = allLoaded;
        if (hadEndRow != hasEndRow()) {
            notifyDataSetChanged();
        }
    }

    private boolean hasEndRow() {
        // An empty list never gets the end row, even when all pages are loaded.
        return showEnd && allLoaded && wrapped.getCount() > 0;
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (hasEndRow() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < wrapped.getCount() ? wrapped.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
    }

    @Override
    public int getViewTypeCount() {
        // Keeps one extra view type for the end row, numbered after the wrapped ones: with wrapped
        // types 0 and 1, the end row is type 2.
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < wrapped.getCount() ? wrapped.getItemViewType(position) : wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return position < wrapped.getCount() && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < wrapped.getCount()) {
            return wrapped.getView(position, convertView, parent);
        }
        // Because the end row has its own view type, a recycled view given here was an end row
        // before; the instanceof check still guards a foreign view.
        TextView end = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        end.setGravity(Gravity.CENTER);
        end.setText("\u2014");
        return end;
    }
}
