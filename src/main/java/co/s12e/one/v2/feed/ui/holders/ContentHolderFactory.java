/*
 * Turns one ContentView into RecyclerView row holders: createHolder has it build its views, gives
 * the root RecyclerView row params and pairs the view with that same ContentView, which the list
 * binds through the holder.
 */
package co.s12e.one.v2.feed.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.v2.feed.ui.views.ContentView;

/**
 * Makes a RecyclerView row holder around a content view; the list binds the row through the
 * holder's contentView.
 */
public class ContentHolderFactory {
    private final ContentView contentView;

    public ContentHolderFactory(ContentView contentView) {
        this.contentView = contentView;
    }

    public Holder createHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = contentView.createView(inflater, parent);
        // Replaces the plain ViewGroup params that createView set with RecyclerView's own type,
        // full width and content height; every holder from this factory shares the one
        // ContentView.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view, contentView);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ContentView contentView;

        public Holder(View itemView, ContentView contentView) {
            super(itemView);
            this.contentView = contentView;
        }
    }
}
