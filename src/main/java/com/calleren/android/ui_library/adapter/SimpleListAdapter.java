/*
 * Keeps an ordered item list and a class-to-delegate map. getItemViewType and getView resolve an
 * item's delegate the same way: the exact class first, then the first registered type, in
 * registration order, that the item is an instance of. The view type is that delegate's
 * registration index, so ListView recycles rows only between items of one delegate. Mutators
 * notify at once unless setNotifyOnChange(false) holds changes back until the next
 * notifyDataSetChanged.
 */
package com.calleren.android.ui_library.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list adapter of mixed items: each item's row is made by the ItemRenderDelegate registered for
 * its class (or the nearest superclass/interface registered), one view type per delegate.
 */
public class SimpleListAdapter extends BaseAdapter {
    public interface ItemRenderDelegate {
        View onRenderItem(int position, Object item, View convertView, ViewGroup parent);
    }

    /** The placeholder row of a list still loading (render it with a delegate for LoadingItem). */
    public static final class LoadingItem {
    }

    public static final LoadingItem LOADING_ITEM = new LoadingItem();

    /**
     * LinkedHashMap keeps registration order, which both the view-type index and the fallback
     * search depend on. Registering a class again replaces its delegate but keeps its place.
     */
    private final Map<Class<?>, ItemRenderDelegate> delegates = new LinkedHashMap<Class<?>, ItemRenderDelegate>();
    private final List<Object> items = new ArrayList<Object>();
    private boolean notifyOnChange = true;

    public void registerDelegate(Class<?> itemClass, ItemRenderDelegate delegate) {
        delegates.put(itemClass, delegate);
    }

    /**
     * Null just empties the list.
     */
    public void setItems(Collection<?> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        changed();
    }

    public void addItems(Collection<?> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
        changed();
    }

    public void addItem(Object item) {
        items.add(item);
        changed();
    }

    public void clear() {
        items.clear();
        changed();
    }

    /** Drops every item; shows the change now only when notify. */
    public void reset(boolean notify) {
        // Unlike clear(), this ignores notifyOnChange; with notify false, the list stays unaware
        // of the change until a later notify.
        items.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** Drops the loading placeholder (LOADING_ITEM), if the list has it. */
    public void removeLoadingItem() {
        // LoadingItem does not override equals, so only the shared LOADING_ITEM instance matches,
        // and only its first occurrence is removed.
        if (items.remove(LOADING_ITEM)) {
            changed();
        }
    }

    public List<Object> getItems() {
        // The live list: changes made through it send no notification.
        return items;
    }

    /** When false, changes are shown only at the next notifyDataSetChanged. */
    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Any notify, including one from outside, turns automatic notifying back on, so
        // setNotifyOnChange(false) holds for one batch only.
        notifyOnChange = true;
    }

    private void changed() {
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // At least 1, because an adapter must report a positive type count even before any
        // delegate is registered.
        return Math.max(1, delegates.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with delegates registered for String and then CharSequence, a String gets type
        // 0 by exact match, and a StringBuilder gets type 1 through the isInstance fallback.
        Class<?> key = delegateKey(items.get(position));
        int index = 0;
        for (Class<?> registered : delegates.keySet()) {
            if (registered == key) {
                return index;
            }
            index++;
        }
        // No matching delegate: the row is kept out of recycling, and getView throws for it.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        Class<?> key = delegateKey(item);
        if (key == null) {
            // An unmatched item fails loudly here instead of yielding a null row.
            throw new IllegalStateException("no ItemRenderDelegate for " + item.getClass());
        }
        return delegates.get(key).onRenderItem(position, item, convertView, parent);
    }

    private Class<?> delegateKey(Object item) {
        if (item == null) {
            return null;
        }
        if (delegates.containsKey(item.getClass())) {
            return item.getClass();
        }
        for (Class<?> registered : delegates.keySet()) {
            if (registered.isInstance(item)) {
                return registered;
            }
        }
        return null;
    }
}
