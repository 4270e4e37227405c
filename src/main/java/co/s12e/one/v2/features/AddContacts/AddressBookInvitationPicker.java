package co.s12e.one.v2.features.AddContacts;

import co.s12e.one.v2.model.AddressBookInvitation;

import java.util.List;

/**
 * Picks the address-book invitation that fits a search: the contact whose number or name holds
 * the query, so a search for someone not on the app can invite them instead.
 */
public class AddressBookInvitationPicker {
    public interface AddressBookInvitationPickerListener {
        void onInvitationSelected(AddressBookInvitation invitation);
    }

    private final AddressBookInvitationPickerListener listener;

    public AddressBookInvitationPicker(AddressBookInvitationPickerListener listener) {
        this.listener = listener;
    }

    /**
     * Tells the listener of the first invitation matching the query; false when none does.
     */
    public boolean pick(String query, List<AddressBookInvitation> invitations) {
        if (query == null || invitations == null) {
            return false;
        }
        String digits = query.replaceAll("[^0-9]", "");
        for (AddressBookInvitation invitation : invitations) {
            boolean byNumber = digits.length() > 0 && invitation.phoneNumber != null
                    && invitation.phoneNumber.replaceAll("[^0-9]", "").contains(digits);
            boolean byName = invitation.contactName != null
                    && invitation.contactName.toLowerCase().contains(query.toLowerCase());
            if (byNumber || byName) {
                listener.onInvitationSelected(invitation);
                return true;
            }
        }
        return false;
    }
}
