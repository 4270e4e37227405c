/*
 * Immutable value for one phone number that could be invited, carrying the contact's name and
 * avatar and whether an invitation to that number was recorded recently. Two invitations are equal
 * when all four fields match.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.util.ObjectEquality;

public class AddressBookInvitation {

    public final String phoneNumber;

    public final String contactName;

    public final boolean invited;

    public final String avatar;

    public AddressBookInvitation(String phoneNumber, String contactName, boolean invited, String avatar) {
        this.phoneNumber = phoneNumber;
        this.contactName = contactName;
        this.invited = invited;
        this.avatar = avatar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AddressBookInvitation that = (AddressBookInvitation) o;
        return ObjectEquality.equal(that.phoneNumber, this.phoneNumber) &&
                ObjectEquality.equal(that.contactName, this.contactName) &&
                that.invited == this.invited &&
                ObjectEquality.equal(that.avatar, this.avatar);
    }

}
