package co.s12e.one.v2.viewmodel;

import co.s12e.one.utils.Analytics;

/**
 * The presenter bound to the address-book invite screen (InviteBinding): the screen's rows do the
 * inviting themselves (InvitationItemViewModel), so this only reports that the screen was opened.
 */
public class InvitePresenter {
    public InvitePresenter() {
        Analytics.getInstance().track("add_contacts.address_book", null, true);
    }
}
