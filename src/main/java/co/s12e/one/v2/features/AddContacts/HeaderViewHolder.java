package co.s12e.one.v2.features.AddContacts;

import android.support.v7.widget.RecyclerView;

import co.s12e.one.databinding.RecyclerHeaderItemBinding;

/**
 * A section header row (recycler_view_header_item); its binding holds the HeaderViewModel.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final RecyclerHeaderItemBinding binding;

    public HeaderViewHolder(RecyclerHeaderItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
