/*
 * Realm-backed record of one share log, holding a numeric key, a type code, an owner string, a
 * time value and a list of receiver strings. Each receiver string is wrapped in a small nested
 * Realm object, since a stored list holds objects.
 */
package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A stored share log (ShareLog). Queried by max id and by receivers.value.
 */
public class RealmShareLog extends RealmObject {

    /**
     * Realm keeps this key unique but does not generate it, so the caller must choose a new id
     * before storing a log.
     */
    @PrimaryKey
    private long id;

    // ShareLog.Type code
    private int type;

    private String owner;

    private long createAt;

    /**
     * Receiver has no primary key, so two logs that name the same receiver each hold their own
     * Receiver record.
     */
    private List<Receiver> receivers = new ArrayList<Receiver>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public List<Receiver> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<Receiver> receivers) {
        this.receivers = receivers;
    }

    /**
     * One receiver of a share log, held in an object since a stored list holds objects.
     */
    public static class Receiver extends RealmObject {

        private String value;

        /**
         * The no-argument constructor that Realm requires for object classes.
         */
        public Receiver() {
        }

        public Receiver(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
