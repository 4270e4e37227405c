package co.s12e.one.v2.dao;

import co.s12e.one.v2.data.AppNotificationRecord;
import co.s12e.one.v2.model.AppNotification;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notification records that belong to a content (by postId) or to a chat message (listed in
 * the "chat_msg_ids" extra of a message notification). Each method returns the notification ids;
 * the removing ones must run inside the caller's transaction.
 */
public final class ChildRecordDao {
    private ChildRecordDao() {
    }

    public static List<Long> removeByContentId(Realm realm, String contentId) {
        List<Long> ids = new ArrayList<Long>();
        for (AppNotificationRecord record : realm.where(AppNotificationRecord.class).equalTo("postId", contentId).findAll()) {
            ids.add(record.getId());
            record.deleteFromRealm();
        }
        return ids;
    }

    public static List<Long> removeByMessageId(Realm realm, String messageId) throws JSONException {
        List<Long> ids = findRecordIds(realm, messageId);
        for (Long id : ids) {
            realm.where(AppNotificationRecord.class).equalTo("id", id).findAll().deleteAllFromRealm();
        }
        return ids;
    }

    /**
     * Extras that are not JSON make this throw.
     */
    public static List<Long> findRecordIds(Realm realm, String messageId) throws JSONException {
        List<Long> ids = new ArrayList<Long>();
        for (AppNotificationRecord record : realm.where(AppNotificationRecord.class)
                .equalTo("category", AppNotification.CATEGORY_MESSAGE).findAll()) {
            String extras = record.getExtras();
            if (extras == null || extras.length() == 0) {
                continue;
            }
            JSONArray messageIds = new JSONObject(extras).optJSONArray(AppNotification.FIELD_EXTRA_MESSAGE_IDS);
            for (int i = 0; messageIds != null && i < messageIds.length(); i++) {
                if (messageId.equals(messageIds.optString(i))) {
                    ids.add(record.getId());
                    break;
                }
            }
        }
        return ids;
    }
}
