/*
 * Starts loading as soon as it is constructed. A pool-thread task scans one page of stored
 * contents, keeps link contents with a distinct, non-empty URL up to MAX_LINKS, and on the main
 * thread replaces the list and redraws. Rows are built in code as a title above a colored URL
 * line. A tap writes the address straight into the fragment's url_input field by view id;
 * LinkPresenter picks it up only when its getUrl next reads the bound field.
 */
package co.s12e.one.v2.features.ContentCreation;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.model.ListDataContainer;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Suggestions under the link editor: the links of the latest link posts in the local store (sent
 * or received), newest first. Tapping one puts its address into the URL field.
 */
public class LinkListAdapter extends RecyclerView.Adapter<LinkListAdapter.Holder> {
    /**
     * Caps the number of suggestions. Only the contents fetched in that single page are scanned,
     * so fewer suggestions may appear.
     */
    private static final int MAX_LINKS = 10;

    private final CreateLinkFragment fragment;
    private final List<Content.LinkData> links = new ArrayList<>();

    public LinkListAdapter(CreateLinkFragment fragment) {
        this.fragment = fragment;
        load();
    }

    /**
     * Called only from the constructor, with no refresh, so newer link posts appear only in a new
     * adapter.
     */
    private void load() {
        new AsyncTask<Void, Void, List<Content.LinkData>>() {
            @Override
            protected List<Content.LinkData> doInBackground(Void... params) {
                List<Content.LinkData> found = new ArrayList<>();
                Set<String> urls = new LinkedHashSet<>();
                try {
                    // Only this one page of contents, of any type, is scanned; links in older
                    // contents beyond it are never offered.
                    ListDataContainer<Content> recent = ContentStore.all(0, 100).toBlocking().first();
                    for (Content content : recent.getList()) {
                        // Once MAX_LINKS suggestions are found, the loop keeps iterating but adds
                        // nothing more.
                        if (content.type == Content.Type.LINK && found.size() < MAX_LINKS) {
                            Content.LinkData link = content.getLinkData();
                            // LinkedHashSet.add returns false for a URL already seen, so only the
                            // first occurrence in the list's order is kept. Entries with an empty
                            // URL are skipped.
                            if (!TextUtils.isEmpty(link.url) && urls.add(link.url)) {
                                found.add(link);
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    // no store yet: no suggestions
                }
                // If the store throws partway through, the links collected before the error are
                // still returned.
                return found;
            }

            @Override
            protected void onPostExecute(List<Content.LinkData> found) {
                links.clear();
                links.addAll(found);
                notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(0, 12, 0, 12);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(parent.getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.addView(title);
        TextView url = new TextView(parent.getContext());
        url.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The text sizes are in sp; the URL color is a fixed ARGB value, not taken from the theme.
        url.setTextColor(0xFF1E88E5);
        row.addView(url);
        return new Holder(row, title, url);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Content.LinkData link = links.get(position);
        // The title falls back to the description. If both are empty, the title view is set to
        // GONE and the URL shows alone.
        String title = !TextUtils.isEmpty(link.title) ? link.title : link.description;
        holder.title.setText(title);
        holder.title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        holder.url.setText(link.url);
        // A fresh listener on every bind captures this position's link, so a recycled row never
        // fills in an older address.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getView returns null once the fragment's view is gone, and the field lookup may
                // find nothing; in either case the tap does nothing.
                View root = fragment.getView();
                EditText urlInput = root == null ? null : (EditText) root.findViewById(R.id.url_input);
                if (urlInput != null) {
                    urlInput.setText(link.url);
                    // Places the cursor after the inserted address.
                    urlInput.setSelection(urlInput.getText().length());
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView url;

        Holder(View itemView, TextView title, TextView url) {
            super(itemView);
            this.title = title;
            this.url = url;
        }
    }
}
