/*
 * Reads and writes friend requests stored in Realm as FriendRequestEntity rows, converting them to
 * and from FriendRequest objects. Every method wraps its work in a RealmCallable handed to
 * RealmExecutor.execute and returns the resulting AsyncResult, so the Realm passed to call is the
 * only database handle each method uses. Queries filter on numeric state and type columns and map
 * results through FriendRequestMapper. insert and remove each change data inside one transaction,
 * which is cancelled and the exception rethrown if the write fails.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.mapper.ChildRecordSaver;
import co.s12e.one.v2.mapper.FriendRequestMapper;
import co.s12e.one.v2.data.FriendRequestEntity;
import co.s12e.one.v2.util.RealmExecutor;

import async.AsyncResult;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestStore {

    /**
     * Matches state 2 with type 3 or 4, newest createAt first; the group keeps the or limited to
     * the two type tests, so it is not or-ed with the state test.
     */
    public static AsyncResult<List<FriendRequest>> invitations() {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<List<FriendRequest>>() {
            @Override
            public List<FriendRequest> call(Realm realm) throws Exception {
                return FriendRequestMapper.map(realm.where(FriendRequestEntity.class)
                        .equalTo("state", 2).beginGroup()
                        .equalTo("type", 3).or()
                        .equalTo("type", 4).endGroup()
                        .findAllSorted("createAt", Sort.DESCENDING));
            }
        });
    }

    /**
     * Matches every row with state 2, whatever its type, ordered by updateAt with the most recent
     * first.
     */
    public static AsyncResult<List<FriendRequest>> pendingFriendRequests() {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<List<FriendRequest>>() {
            @Override
            public List<FriendRequest> call(Realm realm) throws Exception {
                return FriendRequestMapper.map(realm.where(FriendRequestEntity.class)
                        .equalTo("state", 2)
                        .findAllSorted("updateAt", Sort.DESCENDING));
            }
        });
    }

    public static AsyncResult<List<FriendRequest>> normalFriendRequests() {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<List<FriendRequest>>() {
            @Override
            public List<FriendRequest> call(Realm realm) throws Exception {
                // Reads as (state 0 or state 1) and type 0, sorted by name A to Z; without
                // beginGroup and endGroup the type test would join only the second state branch.
                return FriendRequestMapper.map(realm.where(FriendRequestEntity.class).beginGroup().equalTo("state", 0).or().equalTo("state", 1).endGroup().equalTo("type", 0).findAllSorted("name", Sort.ASCENDING));
            }
        });
    }

    /**
     * Uses the same filter and order as pendingFriendRequests but keeps only the first row, and
     * yields null when no row has state 2.
     */
    public static AsyncResult<FriendRequest> getLastPendingFriendRequest() {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<FriendRequest>() {
            @Override
            public FriendRequest call(Realm realm) throws Exception {
                final RealmResults<FriendRequestEntity> entities = realm.where(FriendRequestEntity.class).equalTo("state", 2).findAllSorted("updateAt", Sort.DESCENDING);
                return entities.size() == 0 ? null : FriendRequestMapper.map(entities.get(0));
            }
        });
    }

    public static AsyncResult<FriendRequest> get(final String friendRequestId) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<FriendRequest>() {
            @Override
            public FriendRequest call(Realm realm) throws Exception {
                // findFirst gives null when no row has this id, and that null is passed straight
                // to the mapper.
                return FriendRequestMapper.map(realm.where(FriendRequestEntity.class).equalTo("id", friendRequestId).findFirst());
            }
        });
    }

    public static AsyncResult<List<FriendRequest>> getByWhereStateAndType(final int state, final int type) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<List<FriendRequest>>() {
            @Override
            public List<FriendRequest> call(Realm realm) throws Exception {
                return FriendRequestMapper.map(realm.where(FriendRequestEntity.class)
                        .equalTo("state", state)
                        .equalTo("type", type)
                        .findAllSorted("createAt", Sort.DESCENDING)
                );
            }
        });
    }

    public static AsyncResult<Void> insert(final List<FriendRequest> friendRequests) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<Void>() {
            @Override
            public Void call(Realm realm) throws Exception {
                // All entities are built before the transaction opens, so a failure while
                // converting leaves the Realm untouched; null entries are skipped, but a null list
                // throws.
                List<FriendRequestEntity> entities = new ArrayList<>();
                for (FriendRequest friendRequest : friendRequests) {
                    if (friendRequest == null) {
                        continue;
                    }
                    FriendRequestEntity entity = new FriendRequestEntity();
                    entity.setId(friendRequest.id);
                    entity.setTargetId(friendRequest.targetId);
                    entity.setTarget(ChildRecordSaver.toRecord(friendRequest.target));
                    entity.setType(friendRequest.type);
                    entity.setName(friendRequest.name);
                    entity.setState(friendRequest.state);
                    entity.setChannel(friendRequest.channel);
                    entity.setCreateAt(friendRequest.createAt);
                    entity.setUpdateAt(friendRequest.updateAt);
                    entity.setLaterButtonPressedAt(friendRequest.laterButtonPressedAt);
                    entities.add(entity);
                }
                realm.beginTransaction();
                try {
                    // copyToRealmOrUpdate overwrites a stored row with the same primary key
                    // instead of adding another.
                    realm.copyToRealmOrUpdate(entities);
                    realm.commitTransaction();
                } catch (Exception e) {
                    // Cancelling drops every change of this batch, so either all entities are
                    // written or none are; the exception then propagates out of call.
                    realm.cancelTransaction();
                    throw e;
                }
                return null;
            }
        });
    }

    public static AsyncResult<List<FriendRequest>> remove(final List<String> friendRequestIds) {
        return RealmExecutor.execute(new RealmExecutor.RealmCallable<List<FriendRequest>>() {
            @Override
            public List<FriendRequest> call(Realm realm) throws Exception {
                // An empty id list returns at once, with no transaction; the query below needs at
                // least one id for get(0).
                if (friendRequestIds.isEmpty()) {
                    return new ArrayList<>();
                }
                // Matches any of the given ids
                RealmQuery<FriendRequestEntity> queryBuilder = realm.where(FriendRequestEntity.class).equalTo("id", friendRequestIds.get(0));
                // Chains one or per further id, e.g. [a, b, c] becomes id == a or id == b or id ==
                // c; a repeated id still matches its row only once.
                for (int i = 1; i < friendRequestIds.size(); i++) {
                    queryBuilder = queryBuilder.or().equalTo("id", friendRequestIds.get(i));
                }
                RealmResults<FriendRequestEntity> entities = queryBuilder.findAll();
                // Mapped before deleteAllFromRealm, since deleted Realm objects can no longer be
                // read; the returned list describes what was removed.
                List<FriendRequest> result = FriendRequestMapper.map(entities);
                realm.beginTransaction();
                try {
                    entities.deleteAllFromRealm();
                    realm.commitTransaction();
                } catch (Exception e) {
                    realm.cancelTransaction();
                    throw e;
                }
                return result;
            }
        });
    }
}
