/*
 * Represents a contact who is an app user: an id, the User it refers to, an alias and a
 * blockOutAppPollsAt timestamp. It travels through an Android Parcel, where writeToParcel and the
 * Parcel constructor handle the fields in the order id, user, alias, blockOutAppPollsAt. That
 * order must stay identical in both. Equality and hash cover all four fields.
 */
package co.s12e.one.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.s12e.one.v2.util.ObjectEquality;

public class AppContact implements Parcelable {

    public final String id;

    public final User user;

    public final String alias;

    public final long blockOutAppPollsAt;

    public AppContact(String id, User user, String alias, long blockOutAppPollsAt) {
        this.id = id;
        this.user = user;
        this.alias = alias;
        this.blockOutAppPollsAt = blockOutAppPollsAt;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and reads the User with
     * User's class loader.
     */
    public AppContact(Parcel in) {
        this.id = in.readString();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.alias = in.readString();
        this.blockOutAppPollsAt = in.readLong();
    }

    public String getAppId() {
        return id;
    }

    /**
     * The name, user id and phone accessors all read through user and throw NullPointerException
     * when user is null.
     */
    public String getName() {
        return user.name;
    }

    public String getUserId() {
        return user.userId;
    }

    public String getUserPhone() {
        return user.phoneNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppContact that = (AppContact) o;

        return ObjectEquality.equal(that.id, this.id) &&
               that.blockOutAppPollsAt == this.blockOutAppPollsAt &&
               ObjectEquality.equal(that.user, this.user) &&
               ObjectEquality.equal(that.alias, this.alias);
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (alias != null ? alias.hashCode() : 0);
        result = 31 * result + (int) (blockOutAppPollsAt ^ (blockOutAppPollsAt >>> 32));
        return result;
    }

    /**
     * True only when id is exactly the string "1". A null id gives false instead of throwing.
     */
    public boolean isMocha() {
        return "1".equals(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(id);
        p.writeParcelable(user, flags);
        p.writeString(alias);
        p.writeLong(blockOutAppPollsAt);
    }

    /**
     * Rebuilds contacts through the Parcel constructor. Because Creator is used as a raw type,
     * callers receive it without a generic parameter.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public AppContact createFromParcel(Parcel p) {
            return new AppContact(p);
        }
        @Override
        public AppContact[] newArray(int i) {
            return new AppContact[i];
        }
    };
}
