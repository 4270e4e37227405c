/*
 * Reads and writes two kinds of notification records in Realm: app notifications, which can expire
 * through expireAt, and backend notifications, which carry a processAt counter. Each public query
 * or write method wraps its work in a RealmCallable passed to RealmExecutor.execute and returns
 * the resulting AsyncResult. Callers receive plain AppNotification or BackendNotification objects
 * built by the static converter methods, not Realm records. Every write runs inside its own
 * transaction, which is cancelled and the exception rethrown on failure. The processAt field links
 * markBackendNotificationAsProcessed to the getNotProcessed queries, and all of those select only
 * records whose processAt is below 3.
 */
package co.s12e.one.v2.model;

import android.text.TextUtils;

import co.s12e.one.v2.data.AppNotificationRecord;
import co.s12e.one.v2.data.BackendNotificationRecord;
import co.s12e.one.v2.util.RealmExecutor;
import co.s12e.one.v2.util.RealmExecutor.RealmCallable;

import async.AsyncResult;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationStore {
  /**
   * Values for the filter argument of the id-or-reference methods. 0 parses the string and matches
   * it against the numeric id field, and 1 matches it against the reference field. Any other value
   * adds no condition, so every record passes that step.
   */
  public static final int APP_NOTIFICATION_FILTER_ID = 0;
  public static final int APP_NOTIFICATION_FILTER_REFERENCE = 1;

  /**
   * Adds a group that keeps only records whose expireAt is 0 or later than the current time in
   * milliseconds, so 0 acts as never expiring. The group keeps the OR from mixing with conditions
   * chained after it. For example, with now at 1000, records with expireAt 0 or 1500 pass and one
   * with 900 does not.
   */
  private static RealmQuery<AppNotificationRecord> validAppNotificationQuery(RealmQuery<AppNotificationRecord> query) {
    RealmQuery<AppNotificationRecord> q = query.beginGroup();
    q = q.equalTo("expireAt", Integer.valueOf(0)).or();
    q = q.greaterThan("expireAt", System.currentTimeMillis());
    return q.endGroup();
  }

  /**
   * Copies the record's fields into a new BackendNotification; a null record gives null.
   */
  public static BackendNotification realmBackendNotificationToBackendNotification(BackendNotificationRecord value) {
    BackendNotification result = null;
    if (value != null) {
      result = new BackendNotification(value.getId(), value.getUniqueId(), value.getPriority(),
        value.getFlag(), value.getCategory(), value.getTarget(), value.getText1(),
        value.getText2(), value.getImage(), value.getCreateAt(),
        value.getProcessAt());
    }
    return result;
  }

  /**
   * Converts element by element and keeps the order; a null list gives null and an empty list
   * gives an empty list.
   */
  public static List<BackendNotification> realmBackendNotificationListToBackendNotificationList(List<BackendNotificationRecord> realmBackendNotifications) {
    List<BackendNotification> backendNotifications = null;
    if (realmBackendNotifications != null) {
      backendNotifications = new ArrayList<BackendNotification>();
      for (BackendNotificationRecord realmBackendNotification : realmBackendNotifications) {
        BackendNotification backendNotification = realmBackendNotificationToBackendNotification(realmBackendNotification);
        backendNotifications.add(backendNotification);
      }
    }
    return backendNotifications;
  }

  /**
   * Copies the record's fields into a new AppNotification; a null record gives null.
   */
  public static AppNotification realmAppNotificationToAppNotification(AppNotificationRecord value) {
    AppNotification result = null;
    if (value != null) {
      result = new AppNotification(value.getId(), value.getCategory(), value.getType(), value.getAction(),
        value.getIcon(), value.getText(), value.getUserId(), value.getPostId(),
        value.getCreateAt(), value.getUpdateAt(), value.getExpiration(), value.getExpireAt(), value.getExtras(),
        value.getReference(), value.getUnread(), value.getRefers());
    }
    return result;
  }

  /**
   * Same rules as the backend list converter: a null list gives null and the order is kept.
   */
  public static List<AppNotification> realmAppNotificationListToAppNotificationList(List<AppNotificationRecord> realmAppNotifications) {
    List<AppNotification> appNotifications = null;
    if (realmAppNotifications != null) {
      appNotifications = new ArrayList<AppNotification>();
      for (AppNotificationRecord realmAppNotification : realmAppNotifications) {
        AppNotification appNotification = realmAppNotificationToAppNotification(realmAppNotification);
        appNotifications.add(appNotification);
      }
    }
    return appNotifications;
  }

  /**
   * Counts unexpired records, narrowed to unread ones when unreadOnly is true and to one action
   * when action is not null. A null action counts every action.
   */
  public static AsyncResult<Long> getAppNotificationCount(final String action, final boolean unreadOnly) {
    return RealmExecutor.execute(new RealmCallable<Long>() {
      @Override
      public Long call(Realm realm) throws Exception {
        RealmQuery<AppNotificationRecord> query = validAppNotificationQuery(realm.where(AppNotificationRecord.class));
        if (unreadOnly == true) {
          query = query.equalTo("unread", true);
        }

        if (action != null) {
          query = query.equalTo("action", action);
        }
        return query.count();
      }
    });
  }

  /**
   * Deletes at most one unexpired notification for the post. Records are checked newest updateAt
   * first, and the first one whose note_item_ids array holds the given id, compared as strings, is
   * deleted and its id returned. For example, extras {"note_item_ids":[5,7]} with note_item_ids
   * "7" match, because String.valueOf(7) is "7". Long.MIN_VALUE is returned when nothing matches.
   */
  public static AsyncResult<Long> remove(final String contentId, final String note_item_ids) {
    return RealmExecutor.execute(new RealmCallable<Long>() {
      @Override
      public Long call(Realm realm) throws Exception {
        RealmQuery<AppNotificationRecord> query = validAppNotificationQuery(realm.where(AppNotificationRecord.class));
        query = query.equalTo("postId", contentId);
        RealmResults<AppNotificationRecord> result = query.findAllSorted("updateAt",Sort.DESCENDING);
        if (result.size() > 0) {
          for (int i =0;i<result.size();i++) {
            AppNotificationRecord notification = result.get(i);
            // Records with null or empty extras, or without a "note_item_ids" array, are skipped.
            // Extras that are not JSON make the JSON call throw and end the whole call.
            String note_extras = notification.getExtras();
            if (note_extras != null && note_extras.length() > 0) {

              JSONObject jsonObject = new JSONObject(note_extras);
              JSONArray jsonArray = jsonObject.optJSONArray("note_item_ids");
              if (jsonArray != null && jsonArray.length() > 0) {
                for (int j=0;j<jsonArray.length();j++) {
                  String item_id = String.valueOf(jsonArray.get(j));

                  // A null note_item_ids makes equals throw at the first array element that is
                  // reached.
                  if (note_item_ids.equals(item_id)) {
                    // The id is read before the delete because a record removed from Realm can no
                    // longer be read.
                    long notificationId = notification.getId();
                    realm.beginTransaction();
                    try {
                      notification.deleteFromRealm();
                      realm.commitTransaction();
                    } catch (Exception e) {
                      realm.cancelTransaction();
                      throw e;
                    }
                    return notificationId;
                  }
                }

              }


            }

          }



        }
        return Long.MIN_VALUE;
      }
    });
  }

  /**
   * Deletes matching records whether or not they have expired and returns their ids. With
   * FILTER_ID the string must parse as a long, or Long.valueOf throws before anything is deleted.
   */
  public static AsyncResult<List<Long>> removeAppNotification(final String id, final int filter) {
    return RealmExecutor.execute(new RealmCallable<List<Long>>() {
      @Override
      public List<Long> call(Realm realm) throws Exception {

        RealmQuery<AppNotificationRecord> query = realm.where(AppNotificationRecord.class);

        if (filter == APP_NOTIFICATION_FILTER_ID) {
          query = query.equalTo("id", Long.valueOf(id));
        }

        if (filter == APP_NOTIFICATION_FILTER_REFERENCE) {
          query = query.equalTo("reference", id);
        }

        // Ids are copied out before result.deleteAllFromRealm() runs, so they are still available once the records
        // are gone.
        List<Long> ids = new ArrayList<Long>();

        RealmResults<AppNotificationRecord> result = query.findAll();
        for (AppNotificationRecord notification : result) {
          ids.add(notification.getId());
        }

        // No transaction is opened when nothing matches, so an empty result returns an empty list.
        if (result.size() > 0) {
          realm.beginTransaction();
          try {
            result.deleteAllFromRealm();
            realm.commitTransaction();
          } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
          }
        }

        return ids;
      }
    });
  }

  /**
   * Returns the unexpired record with the highest id for the category and action, or null if there
   * is none. The action condition applies even when action is null, while userId and postId narrow
   * the query only when they are non-empty.
   */
  public static AsyncResult<AppNotification> getLastAppNotificationWhere(final int category, final String action, final String userId, final String postId) {
    return RealmExecutor.execute(new RealmCallable<AppNotification>() {
      @Override
      public AppNotification call(Realm realm) throws Exception {
        RealmQuery<AppNotificationRecord> query = validAppNotificationQuery(realm.where(AppNotificationRecord.class));
        query = query.equalTo("category", Integer.valueOf(category)).equalTo("action", action);
        if (!TextUtils.isEmpty(userId)) {
          query = query.equalTo("userId", userId);
        }

        if (!TextUtils.isEmpty(postId)) {
          query = query.equalTo("postId", postId);
        }

        RealmResults<AppNotificationRecord> result = query.findAllSorted("id", Sort.DESCENDING);

        AppNotification notification = null;
        if (result != null && result.size() != 0) {
          notification = NotificationStore.realmAppNotificationToAppNotification(result.get(0));
        }

        return notification;
      }
    });
  }

  /**
   * Uses the same ordering as getLastAppNotificationWhere with no condition beyond expiry: the
   * highest id wins, and null is returned when there are no records.
   */
  public static AsyncResult<AppNotification> getLastAppNotification() {
    return RealmExecutor.execute(new RealmCallable<AppNotification>() {
      @Override
      public AppNotification call(Realm realm) throws Exception {
        RealmQuery<AppNotificationRecord> query = validAppNotificationQuery(realm.where(AppNotificationRecord.class));
        RealmResults<AppNotificationRecord> result = query.findAllSorted("id", Sort.DESCENDING);

        AppNotification notification = null;
        if (result != null && result.size() != 0) {
          notification = NotificationStore.realmAppNotificationToAppNotification(result.get(0));
        }

        return notification;
      }
    });
  }

  /**
   * Unlike removeAppNotification, this lookup leaves out expired records.
   */
  public static AsyncResult<List<AppNotification>> getAppNotifications(final String id, final int filter) {
    return RealmExecutor.execute(new RealmCallable<List<AppNotification>>() {
      @Override
      public List<AppNotification> call(Realm realm) throws Exception {

        RealmQuery<AppNotificationRecord> query = realm.where(AppNotificationRecord.class);
        query = validAppNotificationQuery(query);

        if (filter == APP_NOTIFICATION_FILTER_ID) {
          query = query.equalTo("id", Long.valueOf(id));
        }

        if (filter == APP_NOTIFICATION_FILTER_REFERENCE) {
          query = query.equalTo("reference", id);
        }

        RealmResults<AppNotificationRecord> result = query.findAll();
        List<AppNotification> notifications = realmAppNotificationListToAppNotificationList(result);
        return notifications;
      }
    });
  }

  /**
   * Sets unread to false on the unexpired unread records that match the filter, all in one
   * transaction, and returns their ids. When nothing matches, no transaction is opened and the
   * list is empty.
   */
  public static AsyncResult<List<Long>> markAppNotificationAsRead(final String id, final int filter) {
    return RealmExecutor.execute(new RealmCallable<List<Long>>() {
      @Override
      public List<Long> call(Realm realm) throws Exception {
        RealmQuery<AppNotificationRecord> query = realm.where(AppNotificationRecord.class);
        query = query.equalTo("unread", true);
        query = validAppNotificationQuery(query);

        if (filter == APP_NOTIFICATION_FILTER_ID) {
          query = query.equalTo("id", Long.valueOf(id));
        }

        if (filter == APP_NOTIFICATION_FILTER_REFERENCE) {
          query = query.equalTo("reference", id);
        }

        List<AppNotificationRecord> result = query.findAll();

        List<Long> ids = new ArrayList<Long>();
        if (result.size() > 0) {
          realm.beginTransaction();
          try {
            for (AppNotificationRecord notification : result) {
              ids.add(notification.getId());
              notification.setUnread(false);
            }
            realm.copyToRealmOrUpdate(result);
            realm.commitTransaction();
          } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
          }
        }

        return ids;
      }
    });
  }

  /**
   * Pages unexpired records, newest updateAt first; a limit of 0 returns them all. The end is
   * clamped to the size and the start to the end. With 12 records, offset 10 and limit 5 give
   * items 10 and 11, and offset 20 gives an empty page.
   */
  public static AsyncResult<List<AppNotification>> getAppNotifications(final int offset, final int limit) {
    return RealmExecutor.execute(new RealmCallable<List<AppNotification>>() {
      @Override
      public List<AppNotification> call(Realm realm) throws Exception {
        RealmQuery<AppNotificationRecord> query = realm.where(AppNotificationRecord.class);
        query = validAppNotificationQuery(query);

        RealmResults<AppNotificationRecord> result = query.findAllSorted("updateAt", Sort.DESCENDING);

        // When limit is 0, sub stays the whole sorted result.
        List<AppNotificationRecord> sub = result;
        if (limit != 0) {
          int start = offset;
          int end = start + limit;
          if (end > result.size()) {
            end = result.size();
          }
          if (start > end) {
            start = end;
          }
          sub = result.subList(start, end);
        }

        return realmAppNotificationListToAppNotificationList(sub);
      }
    });
  }

  /**
   * Pages all records, expired ones included, newest createAt first, and pairs the page with
   * count, which is the total before paging. With 25 records, offset 20 and limit 10 clamp the end
   * to 25 and return 5 records with count 25. Offset 30 gives an empty list.
   */
  public static AsyncResult<ListDataContainer<AppNotification>> all(final int offset, final int limit) {
    return RealmExecutor.execute(new RealmCallable<ListDataContainer<AppNotification>>() {
      @Override
      public ListDataContainer<AppNotification> call(Realm realm) throws Exception {
        RealmQuery<AppNotificationRecord> query = realm.where(AppNotificationRecord.class);
        RealmResults<AppNotificationRecord> result = query.findAllSorted("createAt", Sort.DESCENDING);
        int count = result.size();

        List<AppNotificationRecord> sub = result;
        if (limit != 0) {
          int start = offset;
          int end = offset + limit;
          if (end > result.size()) {
            end = result.size();
          }
          if (start >= end) {
            sub = new ArrayList<AppNotificationRecord>();
          } else {
            sub = result.subList(start, end);
          }
        }

        List<AppNotification> notifications = NotificationStore.realmAppNotificationListToAppNotificationList(sub);
        ListDataContainer<AppNotification> container = new ListDataContainer<AppNotification>(notifications, count);
        return container;
      }
    });
  }

  /**
   * Each id after the first is joined with query.or(). An empty list adds no id condition, and a
   * null list throws. count always equals the number of notifications returned.
   */
  public static AsyncResult<ListDataContainer<AppNotification>> queryWithIds(final List<Long> ids) {
    return RealmExecutor.execute(new RealmCallable<ListDataContainer<AppNotification>>() {
      @Override
      public ListDataContainer<AppNotification> call(Realm realm) throws Exception {
        RealmQuery<AppNotificationRecord> query = realm.where(AppNotificationRecord.class);

        for (int i = 0; i < ids.size(); i++) {
          if (i != 0) {
            query = query.or();
          }
          query = query.equalTo("id", ids.get(i));
        }

        // Results come newest createAt first; ids with no stored record are absent from the list.
        RealmResults<AppNotificationRecord> result = query.findAllSorted("createAt", Sort.DESCENDING);

        int count = result.size();
        List<AppNotification> notifications = realmAppNotificationListToAppNotificationList(result);
        ListDataContainer<AppNotification> container = new ListDataContainer<AppNotification>(notifications, count);
        return container;
      }
    });
  }

  /**
   * Stores a new record built from the given notification. An id of 0 asks for a new one: the
   * largest stored id plus 1, or 1 when the table is empty. For example, a stored maximum of 41
   * gives 42.
   */
  public static AsyncResult<Void> addAppNotification(final AppNotification appNotification) {
    return RealmExecutor.execute(new RealmCallable<Void>() {
      @Override
      public Void call(Realm realm) throws Exception {

        long id = appNotification.id;
        if (id == 0l) {
          Number result = realm.where(AppNotificationRecord.class).max("id");
          if (result != null) {
            id = result.intValue() + 1;
          } else {
            id = 1;
          }
        }

        AppNotificationRecord n = new AppNotificationRecord();
        n.setId(id);
        n.setCategory(appNotification.category);
        n.setType(appNotification.type);
        n.setText(appNotification.text);
        n.setIcon(appNotification.icon);
        n.setAction(appNotification.action);
        n.setUserId(appNotification.userId);
        n.setPostId(appNotification.postId);
        n.setCreateAt(appNotification.createAt);
        n.setUpdateAt(appNotification.updateAt);
        n.setExpireAt(appNotification.expireAt);
        n.setExpiration(appNotification.expiration);
        n.setExtras(appNotification.extras);
        n.setReference(appNotification.reference);
        n.setUnread(appNotification.unread);
        n.setRefers(appNotification.refers);

        realm.beginTransaction();
        try {
          realm.copyToRealmOrUpdate(n);
          realm.commitTransaction();
        } catch (Exception e) {
          realm.cancelTransaction();
          throw e;
        }
        return null;
      }
    });
  }

  /**
   * Uses the same id rule as addAppNotification, applied to backend records.
   */
  public static AsyncResult<Void> addBackendNotification(final BackendNotification backendNotification) {
    return RealmExecutor.execute(new RealmCallable<Void>() {
      @Override
      public Void call(Realm realm) throws Exception {

        long id = backendNotification.id;
        if (id == 0l) {
          Number result = realm.where(BackendNotificationRecord.class).max("id");
          if (result != null) {
            id = result.intValue() + 1;
          } else {
            id = 1;
          }
        }

        BackendNotificationRecord n = new BackendNotificationRecord();
        n.setId(id);
        n.setUniqueId(backendNotification.uniqueId);
        n.setPriority(backendNotification.priority);
        n.setFlag(backendNotification.flag);
        n.setCategory(backendNotification.category);
        n.setTarget(backendNotification.target);
        n.setImage(backendNotification.image);
        n.setText1(backendNotification.text1);
        n.setText2(backendNotification.text2);
        n.setCreateAt(backendNotification.createAt);
        n.setProcessAt(backendNotification.processAt);

        realm.beginTransaction();
        try {
          realm.copyToRealmOrUpdate(n);
          realm.commitTransaction();
        } catch (Exception e) {
          realm.cancelTransaction();
          throw e;
        }
        return null;
      }
    });
  }

  /**
   * True when at least one backend record has this uniqueId, whatever its processAt.
   */
  public static AsyncResult<Boolean> checkIfBackendNotificationExistsByUniqueId(final long uniqueId) {
    return RealmExecutor.execute(new RealmCallable<Boolean>() {
      @Override
      public Boolean call(Realm realm) throws Exception {
        RealmQuery<BackendNotificationRecord> query = realm.where(BackendNotificationRecord.class);
        query = query.equalTo("uniqueId", Long.valueOf(uniqueId));
        return query.count() > 0;
      }
    });
  }

  /**
   * Ids are joined into one OR group, so the processAt condition after it applies to all of them.
   * An empty list adds no id condition, so every record with processAt below 3 is updated.
   */
  public static AsyncResult<Void> markBackendNotificationAsProcessed(final List<Long> ids, final boolean success) {
    return RealmExecutor.execute(new RealmCallable<Void>() {
      @Override
      public Void call(Realm realm) throws Exception {
        RealmQuery<BackendNotificationRecord> query = realm.where(BackendNotificationRecord.class);
        for (int i = 0; i < ids.size(); i++) {
          if (i != 0) {
            query = query.or();
          } else {
            query = query.beginGroup();
          }
          query = query.equalTo("id",ids.get(i));
        }
        if (ids.size() > 0) {
          query = query.endGroup();
        }
        query = query.lessThan("processAt", 3);
        List<BackendNotificationRecord> result = query.findAll();
        if (result.size() > 0) {
          try {
            realm.beginTransaction();
            for (int i = 0; i < result.size(); i++) {
              BackendNotificationRecord r = result.get(i);
              // Success sets processAt to the current time in milliseconds, which is far above 3.
              // Failure adds 1, so a record that fails three times from 0 reaches 3 and is no
              // longer returned or updated.
              if (success == true) {
                r.setProcessAt(System.currentTimeMillis());
              } else {
                r.setProcessAt(r.getProcessAt() + 1);
              }
            }
            realm.copyToRealmOrUpdate(result);
            realm.commitTransaction();
          } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
          }
        }

        return null;
      }
    });
  }

  /**
   * Single-id form of the list method. A record whose processAt is already 3 or more is not found
   * and is left unchanged.
   */
  public static AsyncResult<Void> markBackendNotificationAsProcessed(final long id, final boolean success) {
    return RealmExecutor.execute(new RealmCallable<Void>() {
      @Override
      public Void call(Realm realm) throws Exception {
        RealmQuery<BackendNotificationRecord> query = realm.where(BackendNotificationRecord.class);
        query = query.equalTo("id",Long.valueOf(id));
        query = query.lessThan("processAt", 3);
        BackendNotificationRecord r = query.findFirst();
        if (r != null) {
          realm.beginTransaction();
          try {
            if (success == true) {
              r.setProcessAt(System.currentTimeMillis());
            } else {
              r.setProcessAt(r.getProcessAt() + 1);
            }
            realm.copyToRealmOrUpdate(r);
            realm.commitTransaction();
          } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
          }
        }
        return null;
      }
    });
  }

  /**
   * Returns backend records whose processAt is still below 3, oldest createAt first.
   */
  public static AsyncResult<List<BackendNotification>> getNotProcessedBackendNotifications() {
    return RealmExecutor.execute(new RealmCallable<List<BackendNotification>>() {
      @Override
      public List<BackendNotification> call(Realm realm) throws Exception {
        RealmQuery<BackendNotificationRecord> query = realm.where(BackendNotificationRecord.class);
        RealmResults<BackendNotificationRecord> result = query.lessThan("processAt", 3).findAllSorted("createAt",Sort.ASCENDING);
        List<BackendNotification> notifications = realmBackendNotificationListToBackendNotificationList(result);
        return notifications;
      }
    });
  }

  /**
   * Same as getNotProcessedBackendNotifications, limited to records whose category equals type.
   */
  public static AsyncResult<List<BackendNotification>> getNotProcessedBackendNotificationsWithType(final String type) {
    return RealmExecutor.execute(new RealmCallable<List<BackendNotification>>() {
      @Override
      public List<BackendNotification> call(Realm realm) throws Exception {
        RealmQuery<BackendNotificationRecord> query = realm.where(BackendNotificationRecord.class);
        RealmResults<BackendNotificationRecord> result = query.lessThan("processAt", 3).equalTo("category",type).findAllSorted("createAt",Sort.ASCENDING);
        List<BackendNotification> notifications = realmBackendNotificationListToBackendNotificationList(result);
        return notifications;
      }
    });
  }

  /**
   * The inverse filter: records whose category differs from type.
   */
  public static AsyncResult<List<BackendNotification>> getNotProcessedBackendNotificationsWithNotType(final String type) {
    return RealmExecutor.execute(new RealmCallable<List<BackendNotification>>() {
      @Override
      public List<BackendNotification> call(Realm realm) throws Exception {
        RealmQuery<BackendNotificationRecord> query = realm.where(BackendNotificationRecord.class);
        RealmResults<BackendNotificationRecord> result = query.lessThan("processAt", 3).notEqualTo("category",type).findAllSorted("createAt",Sort.ASCENDING);
        List<BackendNotification> notifications = realmBackendNotificationListToBackendNotificationList(result);
        return notifications;
      }
    });
  }

  /**
   * Counts records, expired ones included, that have the same userId, action and createAt as the
   * given notification.
   */
  public static AsyncResult<Long> countSameAppNotification(final AppNotification appNotification) {
    return RealmExecutor.execute(new RealmCallable<Long>() {
      @Override
      public Long call(Realm realm) throws Exception {
        RealmQuery<AppNotificationRecord> query = realm.where(AppNotificationRecord.class);
        long id = query.equalTo("userId", appNotification.userId).equalTo("action", appNotification.action).equalTo("createAt", Long.valueOf(appNotification.createAt)).count();
        return id;
      }
    });
  }
}
