/*
 * Realm-persisted row for one backend notification, keyed by a long id, with plain getters and
 * setters and no logic of its own. The class stores processAt as any long and cannot itself tell
 * an attempt count from a time; only the code writing it decides which it holds.
 */
package co.s12e.one.v2.data;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored backend notification (BackendNotification). processAt counts failed attempts until
 * success stores the time.
 */
public class BackendNotificationRecord extends RealmObject {

    /**
     * This is the Realm primary key, so Realm keeps one row per id.
     */
    @PrimaryKey
    private long id;

    /**
     * This is separate from the primary key and has no Realm annotation, so Realm does not enforce
     * its uniqueness.
     */
    private long uniqueId;

    private long priority;

    private long flag;

    private String category;

    private String target;

    private String image;

    private String text1;

    private String text2;

    private long createAt;

    /**
     * A plain long in both uses: for example 3 after three failed attempts, then the success time
     * once processing works.
     */
    private long processAt;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getProcessAt() {
        return processAt;
    }

    public void setProcessAt(long processAt) {
        this.processAt = processAt;
    }
}
