/*
 * Realm-backed record of one user, with plain accessors only. Other records such as posts,
 * messages, contacts, requests and the app user link to it, so one stored user is shared by all of
 * them. Gender is kept as a name string, and location is kept as two doubles.
 */
package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored user (User). Queried by id and name.
 */
public class UserRecord extends RealmObject {

    @PrimaryKey
    private String id;

    /**
     * A string separate from the primary key id. The class does not tie the two together, so they
     * can hold different values.
     */
    private String userId;

    private String name;

    private String phoneNumber;

    private String email;

    // User.Gender name
    private String gender;

    private String avatar;

    /**
     * A long that defaults to zero, so an unset birthday reads as zero.
     */
    private long birthday;

    private long registry;

    private String facebook;

    /**
     * Both coordinates default to 0.0 when unset, which is a valid position, so a missing location
     * cannot be told apart from zero here.
     */
    private double latitude;

    private double longitude;

    /**
     * Held as an int, while RealmAppUser keeps counts with these names as long, so a value outside
     * the int range does not fit here.
     */
    private int invitedTimes;

    private int invitesSentNum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public long getRegistry() {
        return registry;
    }

    public void setRegistry(long registry) {
        this.registry = registry;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getInvitedTimes() {
        return invitedTimes;
    }

    public void setInvitedTimes(int invitedTimes) {
        this.invitedTimes = invitedTimes;
    }

    public int getInvitesSentNum() {
        return invitesSentNum;
    }

    public void setInvitesSentNum(int invitesSentNum) {
        this.invitesSentNum = invitesSentNum;
    }
}
