/*
 * Shows contacts as tappable name rows for @mention suggestions and hands a tapped contact to the
 * listener. setItems copies the new contacts into the adapter's own list without redrawing, so
 * callers must call refresh afterwards.
 */
package co.s12e.one.v2.features.ContentDetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.s12e.one.v2.model.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * The @mention suggestions under the comment field: recipients by name; tapping one picks it.
 */
public class CommentAdapter2 extends RecyclerView.Adapter<CommentAdapter2.Holder> {
    private final HideFabCallback.ContactSelectListener listener;
    /**
     * The adapter's own list; setItems copies into it and never keeps the caller's list.
     */
    private final List<Contact> items = new ArrayList<>();

    public CommentAdapter2(HideFabCallback.ContactSelectListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Contact> contacts) {
        items.clear();
        // A null list leaves no suggestions.
        if (contacts != null) {
            items.addAll(contacts);
        }
    }

    /**
     * Separate from setItems, so several updates can share one redraw.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView name = new TextView(parent.getContext());
        name.setPadding(32, 20, 32, 20);
        name.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(name);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Contact contact = items.get(position);
        ((TextView) holder.itemView).setText(contact.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContactSelected(contact);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
