package co.s12e.one.v2.features.AddContacts;

import android.support.v7.widget.RecyclerView;

import co.s12e.one.databinding.InvitationItemBinding;

/**
 * A row of invitation_item; its binding holds the InvitationCard.
 */
public class InvitationViewHolder extends RecyclerView.ViewHolder {
    public final InvitationItemBinding binding;

    public InvitationViewHolder(InvitationItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
