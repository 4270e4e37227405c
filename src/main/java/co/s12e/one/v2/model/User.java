/*
 * Holds an immutable person record that can travel between Android components as a Parcel. It also
 * has helpers that tell whether the person is the signed-in user, has Facebook bound, or is the
 * team account. writeToParcel and the Parcel constructor must handle the fourteen fields in the
 * same order, and gender travels as its enum ordinal. equals compares every field, while hashCode
 * uses only id, so equal users always hash alike.
 */
package co.s12e.one.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.s12e.one.v2.util.ObjectEquality;

/**
 * A person known to the app: the app user, a friend or a content's author.
 */
public class User implements Parcelable {
    /**
     * Android uses this to rebuild a User from a Parcel through the protected constructor, and to
     * allocate typed arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public enum Gender {
        Female("female"), Male("male"), Unknown("unknown");

        private final String value;

        Gender(String value) {
            this.value = value;
        }

        /**
         * Returns the lowercase word that fromString matches, so fromString(g.stringValue()) gives
         * back g.
         */
        public String stringValue() {
            return value;
        }

        /**
         * Any text other than "female" or "male" (in any case) gives Unknown.
         */
        public static Gender fromString(String text) {
            // The match ignores case, so "MALE" gives Male. Null text never matches, because
            // equalsIgnoreCase returns false for null, so null also ends at Unknown.
            for (Gender gender : values()) {
                if (gender.value.equalsIgnoreCase(text)) {
                    return gender;
                }
            }
            return Unknown;
        }
    }

    public final String id;
    public final String userId;
    public final String name;
    public final String phoneNumber;
    public final String email;
    public final Gender gender;
    public final String avatar;
    public final long birthday;
    public final long registry;
    public final String facebook;
    public final double latitude;
    public final double longitude;
    public final int invitedTimes;
    public final int invitesSentNum;

    public User(String id, String userId, String name, String phoneNumber, String email, Gender gender, String avatar,
                long birthday, long registry, String facebook, double latitude, double longitude, int invitedTimes,
                int invitesSentNum) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.gender = gender;
        this.avatar = avatar;
        this.birthday = birthday;
        this.registry = registry;
        this.facebook = facebook;
        this.latitude = latitude;
        this.longitude = longitude;
        this.invitedTimes = invitedTimes;
        this.invitesSentNum = invitesSentNum;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. The gender int indexes
     * Gender.values(), so the enum's constant order and the write order must stay in step.
     */
    protected User(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                Gender.values()[in.readInt()], in.readString(), in.readLong(), in.readLong(), in.readString(),
                in.readDouble(), in.readDouble(), in.readInt(), in.readInt());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(phoneNumber);
        dest.writeString(email);
        // A null gender is written as Unknown's ordinal (2), so the user read back has Unknown
        // rather than null. Male, for example, is written as 1.
        dest.writeInt((gender == null ? Gender.Unknown : gender).ordinal());
        dest.writeString(avatar);
        dest.writeLong(birthday);
        dest.writeLong(registry);
        dest.writeString(facebook);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(invitedTimes);
        dest.writeInt(invitesSentNum);
    }

    /**
     * True for the signed-in user of this app (the profile shown is the user's own).
     */
    public boolean isAppUser() {
        // A user with a null id is never the app user. Otherwise the UserSession singleton decides
        // by comparing the id.
        return id != null && co.s12e.one.session.UserSession.getInstance().isCurrentUser(id);
    }

    /**
     * True when a Facebook account is bound to this user.
     */
    public boolean isFBBound() {
        // An empty string counts as not bound, the same as null.
        return facebook != null && facebook.length() > 0;
    }

    /**
     * True for the app's own team account, whose id is "1" (as AppContact.isMocha).
     */
    public boolean isMocha() {
        return "1".equals(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        User other = (User) obj;
        // Double.compare treats two NaN values as equal and 0.0 as different from -0.0, unlike ==.
        return ObjectEquality.equal(id, other.id)
                && ObjectEquality.equal(userId, other.userId)
                && ObjectEquality.equal(name, other.name)
                && ObjectEquality.equal(phoneNumber, other.phoneNumber)
                && ObjectEquality.equal(email, other.email)
                && gender == other.gender
                && ObjectEquality.equal(avatar, other.avatar)
                && birthday == other.birthday
                && registry == other.registry
                && ObjectEquality.equal(facebook, other.facebook)
                && Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0
                && invitedTimes == other.invitedTimes
                && invitesSentNum == other.invitesSentNum;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which stays consistent with equals because users who are equal share
        // the same id.
        return id == null ? 0 : id.hashCode();
    }
}
