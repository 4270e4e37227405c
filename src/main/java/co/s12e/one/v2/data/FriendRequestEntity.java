/*
 * Realm-backed record of one friend request, with plain accessors only. The other party is held
 * twice: as a bare id string and as a link to a stored UserRecord. Type and state are bare ints
 * that this class does not check.
 */
package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored friend request (FriendRequest). Queried by id, state, type, createAt, updateAt and name.
 */
public class FriendRequestEntity extends RealmObject {

    @PrimaryKey
    private String id;

    /**
     * The target's id is stored both here and inside target. Nothing in this class keeps the two
     * in step, so code that changes one has to change the other.
     */
    private String targetId;

    private UserRecord target;

    private int type;

    private int state;

    /**
     * Stored on the request itself and queried per the class comment, so it need not match
     * target's name.
     */
    private String name;

    private String channel;

    private long createAt;

    private long updateAt;

    /**
     * A long like createAt and updateAt. It holds zero, the default for a long, until it is set.
     */
    private long laterButtonPressedAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public UserRecord getTarget() {
        return target;
    }

    public void setTarget(UserRecord target) {
        this.target = target;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public long getLaterButtonPressedAt() {
        return laterButtonPressedAt;
    }

    public void setLaterButtonPressedAt(long laterButtonPressedAt) {
        this.laterButtonPressedAt = laterButtonPressedAt;
    }
}
