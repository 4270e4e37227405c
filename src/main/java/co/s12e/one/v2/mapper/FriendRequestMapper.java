/*
 * Converts stored friend request entities into FriendRequest models, either one at a time or as a
 * list. The list form calls the single form for each element, so a null element becomes a null
 * entry in the result. The target user is converted by ChildRecordSaver.toUser.
 */
package co.s12e.one.v2.mapper;

import co.s12e.one.v2.data.FriendRequestEntity;
import co.s12e.one.v2.model.FriendRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts stored friend requests to FriendRequest.
 */
public final class FriendRequestMapper {
    private FriendRequestMapper() {
    }

    /**
     * Keeps the input order and size. The list itself must not be null, because iterating over
     * null throws NullPointerException.
     */
    public static List<FriendRequest> map(List<FriendRequestEntity> entities) {
        List<FriendRequest> result = new ArrayList<FriendRequest>();
        for (FriendRequestEntity entity : entities) {
            result.add(map(entity));
        }
        return result;
    }

    /**
     * A null entity yields null. Otherwise each field is passed straight from the entity's getter
     * to the FriendRequest constructor.
     */
    public static FriendRequest map(FriendRequestEntity entity) {
        if (entity == null) {
            return null;
        }
        return new FriendRequest(entity.getId(), entity.getTargetId(), ChildRecordSaver.toUser(entity.getTarget()),
                entity.getType(), entity.getState(), entity.getName(), entity.getChannel(), entity.getCreateAt(),
                entity.getUpdateAt(), entity.getLaterButtonPressedAt());
    }
}
