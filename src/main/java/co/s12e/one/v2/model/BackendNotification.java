/*
 * Immutable record of one notification as delivered by the backend, built from JSON by fromJson.
 * Its text1 field can itself hold JSON, which getExtraData parses on demand into an ExtraData and
 * caches. isOpenCommentNote classifies the notification by its category string, which matches
 * AppNotification's new_open_comment action code.
 */
package co.s12e.one.v2.model;

import co.s12e.one.util.JsonIntReader;

import org.json.JSONException;
import org.json.JSONObject;

public class BackendNotification {

    /**
     * Local id; fromJson always sets it to 0 and puts the JSON "id" value into uniqueId instead.
     */
    public final long id;
    public final long uniqueId;
    public final long priority;
    public final long flag;
    /**
     * fromJson fills this from the JSON "type" key.
     */
    public final String category;
    public final String target;
    public final String text1;
    public final String text2;
    public final String image;
    public final long createAt;
    public final long processAt;
    /**
     * Fields parsed out of the JSON held in text1. A missing key becomes 0 for flag and an empty
     * string for the text fields, as org.json's opt methods return.
     */
    public class ExtraData{
        public final long flag;
        public final String type;
        public final String senderId;
        public final String receiverId;
        public final String relatedId;//相关的id
        public final String text;//通知文字
        public final String source;

        public ExtraData(JSONObject jExtra){
            this.flag = jExtra.optLong("flag");
            this.type = jExtra.optString("type");
            this.senderId = jExtra.optString("senderId");
            this.receiverId = jExtra.optString("receiverId");
            this.relatedId = jExtra.optString("relatedId");
            this.text = jExtra.optString("text");
            this.source = jExtra.optString("source");
        }
    }
    /**
     * Cache for getExtraData; it stays null until text1 parses successfully.
     */
    public ExtraData extraData;

    public BackendNotification(long id, long uniqueId, long priority, long flag, String category, String target,
                               String text1, String text2, String image, long createAt, long processAt) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.priority = priority;
        this.flag = flag;
        this.category = category;
        this.target = target;
        this.text1 = text1;
        this.text2 = text2;
        this.image = image;
        this.createAt = createAt;
        this.processAt = processAt;
    }

    public static BackendNotification fromJson(JSONObject jNoti) {
        long id = jNoti.optLong("id");
        long priority = jNoti.optLong("prio");
        long flag = jNoti.optLong("flag");
        String type = jNoti.optString("type");
        String target = jNoti.optString("target");
        String text1 = jNoti.optString("text1");
        String text2 = jNoti.optString("text2");
        String image = jNoti.optString("image");
        long createTime = jNoti.optLong("create_time");
        // processAt is read through JsonIntReader with an explicit 0 fallback, while the other
        // numbers use optLong, which also yields 0 when the key is absent.
        long processAt = JsonIntReader.optLong(jNoti, "processAt", 0L);
        return new BackendNotification(0L, id, priority, flag, type, target, text1, text2, image, createTime, processAt);
    }

    public ExtraData getExtraData(){
        if(extraData == null) {
            try {
                // If text1 is not valid JSON, the exception is printed and null is returned.
                // Because extraData stays null, each later call parses again.
                JSONObject jExtra = new JSONObject(text1);
                extraData = new ExtraData(jExtra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return extraData;
    }

    public boolean isOpenCommentNote(){
        // Compares category with the same string as AppNotification.ACTION_NEW_OPEN_COMMENT.
        if("new_open_comment".equals(category)){
            return true;
        }else{
            return false;
        }
    }
}
