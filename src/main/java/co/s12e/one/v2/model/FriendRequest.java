/*
 * An immutable friend-request value: every field is final, and each change goes through a static
 * factory that builds a new instance. The clone* factories either copy an existing request while
 * replacing its state and timestamps, or build a fresh in-app request from a User when there is no
 * old request. equals compares every field, using only the id of the target user.
 */
package co.s12e.one.v2.model;

import co.s12e.one.v2.util.ObjectEquality;

public class FriendRequest {
	public static final String CHANNEL_INAPP = "inapp";
	public static final String CHANNEL_PHONE = "phone";
	public static final String CHANNEL_FACEBOOK = "facebook";

	/**
	 * Every factory here sets type to 0 (TYPE_INAPP) or copies the old request's type.
	 */
	public static final int TYPE_INAPP = 0;
	public static final int TYPE_PHONE = 1;
	public static final int TYPE_SNS = 2;
	public static final int TYPE_SMS_INVITATION = 3;
	public static final int TYPE_CONTENT_INVITATION = 4;

	public final static int STATE_NORMAL = 0;
	public final static int STATE_REQUEST_SENT = 1;
	public final static int STATE_REQUEST_RECEIVED = 2;
	public final static int STATE_ACCEPTED = 3;
	public final static int STATE_REJECTED = 4;
	public final static int STATE_IGNORED = 5;

	public final String id;
	public final String targetId;
	public final int type;
	public final int state;
	public final long createAt;
	public final long updateAt;
	/**
	 * Time the later button was pressed; 0 means it never was, which is what the build* factories
	 * and the null-request branches set.
	 */
	public final long laterButtonPressedAt;
	public final String name;
	public final String channel;
	public final User target;

	public FriendRequest(String id, String targetId, User target, int type, int state, String name, String channel, long createAt, long updateAt, long laterButtonPressedAt) {
		this.id = id;
		this.targetId = targetId;
		this.target = target;
		this.type = type;
		this.state = state;
		this.name = name;
		this.channel = channel;
		this.createAt = createAt;
		this.updateAt = updateAt;
		this.laterButtonPressedAt = laterButtonPressedAt;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		FriendRequest request = (FriendRequest) o;

		// Compares target.id instead of the whole User, so two requests with differently built
		// User objects of the same id are still equal.
		return ObjectEquality.areEqual(id, request.id) &&
				ObjectEquality.areEqual(targetId, request.targetId) &&
				ObjectEquality.areEqual(target.id, request.target.id) &&
				type == request.type &&
				state == request.state &&
				ObjectEquality.areEqual(name, request.name) &&
				ObjectEquality.areEqual(channel, request.channel) &&
				createAt == request.createAt &&
				updateAt == request.updateAt &&
				laterButtonPressedAt == request.laterButtonPressedAt;
	}

	public static FriendRequest buildForCreateFriendRequestAction(User user, long currentTs) {
		// A new outgoing request uses the user's id as both id and targetId, with createAt and
		// updateAt both set to currentTs.
		return new FriendRequest(user.id, user.id, user, 0, STATE_REQUEST_SENT, user.name, CHANNEL_INAPP, currentTs, currentTs, 0L);
	}

	/**
	 * Keeps the state and createAt and sets both updateAt and laterButtonPressedAt to the press
	 * time.
	 */
	public static FriendRequest cloneForClickLaterHandlingButton(FriendRequest oldRequest, long buttonPressedTs) {
		return new FriendRequest(oldRequest.id, oldRequest.targetId, oldRequest.target, oldRequest.type, oldRequest.state, oldRequest.name, oldRequest.channel, oldRequest.createAt, buttonPressedTs, buttonPressedTs);
	}

	/**
	 * Without an old request a new in-app request is built from user; otherwise id, type, channel,
	 * createAt and laterButtonPressedAt are kept and only the state and updateAt change. The
	 * reject and received factories below follow the same pattern.
	 */
	public static FriendRequest cloneForAcceptFriendRequestAction(FriendRequest oldRequest, User user, long updateTs) {
		if(oldRequest == null)
			return new FriendRequest(user.id, user.id, user, 0, STATE_ACCEPTED, user.name, CHANNEL_INAPP, updateTs, updateTs, 0L);
		else
			return new FriendRequest(oldRequest.id, oldRequest.targetId, oldRequest.target, oldRequest.type, STATE_ACCEPTED, oldRequest.name, oldRequest.channel, oldRequest.createAt, updateTs, oldRequest.laterButtonPressedAt);
	}

	public static FriendRequest cloneForRejectFriendRequestAction(FriendRequest oldRequest, User user, long updateTs) {
		if(oldRequest == null)
			return new FriendRequest(user.id, user.id, user, 0, STATE_REJECTED, user.name, CHANNEL_INAPP, updateTs, updateTs, 0L);
		else
			return new FriendRequest(oldRequest.id, oldRequest.targetId, oldRequest.target, oldRequest.type, STATE_REJECTED, oldRequest.name, oldRequest.channel, oldRequest.createAt, updateTs, oldRequest.laterButtonPressedAt);
	}

	public static FriendRequest cloneForReceivedFriendRequest(FriendRequest oldRequest, User user, long updateTs) {
		if(oldRequest == null)
			return new FriendRequest(user.id, user.id, user, 0, STATE_REQUEST_RECEIVED, user.name, CHANNEL_INAPP, updateTs, updateTs, 0L);
		else
			return new FriendRequest(oldRequest.id, oldRequest.targetId, oldRequest.target, oldRequest.type, STATE_REQUEST_RECEIVED, oldRequest.name, oldRequest.channel, oldRequest.createAt, updateTs, oldRequest.laterButtonPressedAt);
	}

	/**
	 * A recommendation starts in STATE_NORMAL, with the phone channel when isPhone is true and the
	 * in-app channel otherwise.
	 */
	public static FriendRequest buildForFriendRecommendation(User user, long currentTs, boolean isPhone) {
		return new FriendRequest(user.id, user.id, user, 0, STATE_NORMAL, user.name, isPhone ? CHANNEL_PHONE : CHANNEL_INAPP, currentTs, currentTs, 0L);
	}
}
