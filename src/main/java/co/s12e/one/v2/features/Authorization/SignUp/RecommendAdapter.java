/*
 * Three source lists feed one display list. Each add or set call changes its source, then rebuild
 * merges all three in a fixed order into items, dropping any item whose key already appeared, and
 * refreshes the whole RecyclerView. Binding reads the merged list by position, and the add button
 * calls RecommendItem.addFriend and redraws that row.
 */
package co.s12e.one.v2.features.Authorization.SignUp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.model.AddressBookInvitation;
import co.s12e.one.v2.model.FriendRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The people on the recommendation page, one RecommendItem per person: friend requests first,
 * then recommended app users, then address book contacts not yet invited. A person shows once.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.ViewHolder> {
    private final Context context;
    /**
     * The sources are kept apart from items so one can change without reordering the others; every
     * element is a RecommendItem, as rebuild casts.
     */
    private final List<Object> requests = new ArrayList<>();
    private final List<Object> recommendations = new ArrayList<>();
    private final List<Object> contacts = new ArrayList<>();
    /**
     * The merged list the view shows, rebuilt from scratch on each change; getItems returns this
     * same list.
     */
    private final List<Object> items = new ArrayList<>();

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends: adding the same requests twice stores them twice, but rebuild shows each key once.
     */
    public void addFriendRequests(List<FriendRequest> friendRequests) {
        for (FriendRequest request : friendRequests) {
            requests.add(new RecommendItem(request));
        }
        rebuild();
    }

    /** RecommendItems (or FriendRequests) from the backend's recommendations. */
    public void addInvitations(List invitations) {
        // Elements of other types are skipped; a FriendRequest found here joins requests, so it
        // sorts before every recommendation.
        for (Object invitation : invitations) {
            if (invitation instanceof RecommendItem) {
                recommendations.add(invitation);
            } else if (invitation instanceof FriendRequest) {
                requests.add(new RecommendItem((FriendRequest) invitation));
            }
        }
        rebuild();
    }

    public void setAddressBookInvitations(List<AddressBookInvitation> invitations) {
        // Replaces the earlier contacts instead of appending; null just empties them, and contacts
        // already invited are left out.
        contacts.clear();
        if (invitations != null) {
            for (AddressBookInvitation invitation : invitations) {
                if (!invitation.invited) {
                    contacts.add(new RecommendItem(invitation));
                }
            }
        }
        rebuild();
    }

    public List<Object> getItems() {
        return items;
    }

    private void rebuild() {
        items.clear();
        Set<String> keys = new HashSet<>();
        // The array's order sets precedence: if a request and a recommendation share key "u1",
        // only the request is kept, because keys.add returns false the second time.
        for (List<Object> part : new List[]{requests, recommendations, contacts}) {
            for (Object item : part) {
                String key = ((RecommendItem) item).getKey();
                // Items without a key are always shown, never merged away.
                if (key == null || keys.add(key)) {
                    items.add(item);
                }
            }
        }
        // A merge can move rows anywhere, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.recommend_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final RecommendItem item = (RecommendItem) items.get(position);
        holder.name.setText(item.getName());
        // The detail text follows the item's source: request, then app user, else address book
        // contact.
        int detail = item.request != null ? R.string.recommend_detail_request
                : item.user != null ? R.string.recommend_detail_app_user : R.string.recommend_detail_contact;
        holder.detail.setText(detail);
        // An added item shows a disabled "added" button.
        holder.addButton.setEnabled(!item.isAdded());
        holder.addButton.setText(item.isAdded() ? R.string.recommend_added : R.string.recommend_add);
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true marks a single add for analytics; the row at its current adapter position
                // is then redrawn so its button turns to added.
                item.addFriend(true);
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView detail;
        final Button addButton;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.recommend_name);
            detail = (TextView) view.findViewById(R.id.recommend_detail);
            addButton = (Button) view.findViewById(R.id.recommend_add_button);
        }
    }
}
