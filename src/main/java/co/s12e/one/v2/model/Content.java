/*
 * Models one piece of shared content as a record of id, author, raw body, state, type, privacy,
 * recipients and timing, with nested enums that convert between integer codes, older state codes
 * and strings. The body is a JSON string that getData parses on first call into LinkData,
 * PollData, ChatData, ImageData or UnknownData, chosen by the content's Type, and then caches.
 * getContacts and getContentDraft also build their values on first use and keep them in private
 * fields. The fromInt lookups of State, Privacy and PollOptionType throw Error on codes they don't
 * know, while Type falls back to UNKNOWN.
 */
package co.s12e.one.v2.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Content {

	/**
	 * Old state codes sit below 100 and the State values sit at 100 to 106, so fromOldState can
	 * tell the two ranges apart by magnitude alone.
	 */
	public static final int OLD_STATE_LOADING_FAILED = -2;
	public static final int OLD_STATE_POST_FAILED = -4;
	public static final int OLD_STATE_LOADING = -1;
	public static final int OLD_STATE_POSTING = -3;
	public static final int OLD_STATE_UNKNOWN = -5;
	public static final int OLD_STATE_PROCESSING = 5;
	public static final int OLD_STATE_UNREAD = 0;
	public static final int OLD_STATE_NORMAL = 1;
	public static final int OLD_STATE_DELETED = 2;
	public static final int OLD_STATE_HIDE = 3;

	/**
	 * These match the State enum's values one for one; STATE_HIDING shares 105 with
	 * State.DELETING.
	 */
	public static final int STATE_UNREAD = 100;
	public static final int STATE_NORMAL = 101;
	public static final int STATE_SENDING = 102;
	public static final int STATE_SEND_FAILED = 103;
	public static final int STATE_DELIVERY_FAILED = 104;
	public static final int STATE_HIDING = 105;
	public static final int STATE_PROCESSING = 106;

	public static final int PRIVACY_PRIVATE = 0;
	public static final int PRIVACY_INVITE = 1;
	public static final int PRIVACY_PUBLIC = 2;

	/**
	 * These match the Type enum's values; TYPE_OUTAPP_CHAT is 5, the value of Type.CHAT.
	 */
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_POLL = 1;
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_IMAGE = 3;
	public static final int TYPE_LINK = 4;
	public static final int TYPE_OUTAPP_CHAT = 5;

	public static enum State {
		UNREAD(100), 
		NORMAL(101), 
		SENDING(102), 
		SEND_FAILED(103),
		DELIVERY_FAILED(104), 
		DELETING(105),
		PROCESSING(106);

		private final int value;

		State(final int v) {
			value = v;
		}

		public int intValue() {
			return value;
		}

		/**
		 * Compares against each constant in turn, so 104 gives DELIVERY_FAILED; an unlisted value
		 * throws Error, which a catch of Exception won't stop.
		 */
		public static State fromInt(int s) {
			
			if (s == UNREAD.intValue()) {
				return UNREAD;
			}
			if (s == NORMAL.intValue()) {
				return NORMAL;
			}
			if (s == SENDING.intValue()) {
				return SENDING;
			}
			if (s == SEND_FAILED.intValue()) {
				return SEND_FAILED;
			}
			if (s == DELIVERY_FAILED.intValue()) {
				return DELIVERY_FAILED;
			}
			if (s == DELETING.intValue()) {
				return DELETING;
			}
			if (s == PROCESSING.intValue()) {
				return PROCESSING;
			}
			throw new Error("UNKNOWN Content State value " + s);
		}

		/**
		 * DELIVERY_FAILED has no old code, so it reaches the default branch and throws Error.
		 */
		public int toOldState() {
			switch (this) {
			case UNREAD:
				return OLD_STATE_UNREAD;
			case NORMAL:
				return OLD_STATE_NORMAL;
			case SENDING:
				return OLD_STATE_POSTING;
			case SEND_FAILED:
				return OLD_STATE_POST_FAILED;
			case PROCESSING:
				return OLD_STATE_PROCESSING;

			case DELETING:
				return OLD_STATE_DELETED;

			default:
				throw new Error("UNKNOWN Content State: " + value);
			}
		}

		/**
		 * Codes of 100 or more are rejected rather than falling into the default. Every other
		 * unlisted code becomes DELETING, so the trip is lossy: fromOldState(3) gives DELETING,
		 * whose toOldState is 2.
		 */
		public static State fromOldState(final int oldState) {
			if (oldState >= 100) {
				throw new Error("UNKNOWN Old Content State: " + oldState);
			}
			switch (oldState) {
			case OLD_STATE_UNREAD:
				return UNREAD;
			case OLD_STATE_NORMAL:
				return NORMAL;
			case OLD_STATE_POSTING:
				return SENDING;
			case OLD_STATE_POST_FAILED:
				return SEND_FAILED;
			case OLD_STATE_PROCESSING:
				return PROCESSING;

			// any other old state is treated as deleted
			case OLD_STATE_DELETED:
			default:
				return DELETING;
			}
		}
	};

	public static enum Type {
		UNKNOWN(-1), POLL(1), TEXT(2), IMAGE(3), LINK(4), CHAT(5);

		private int value;

		Type(final int v) {
			value = v;
		}

		public int intValue() {
			return value;
		}

		/**
		 * The value field isn't final and the constants are shared, so a change here is seen by
		 * every content of that type and by fromInt, fromString and stringValue, which compare
		 * against current values.
		 */
		public void setValue(int v) {
			value = v;
		}

		/**
		 * Values 1 to 5 map to wire names; any other value, such as UNKNOWN's -1, is returned as
		 * its number in text, giving "-1".
		 */
		public String stringValue() {
			switch (value) {
			case 1:
				return "poll";

			case 2:
				return "text";

			case 3:
				return "image";

			case 4:
				return "link";

			case 5:
				return "chat";

			default:
				return String.valueOf(value);
			}
		}

		@Override
		public String toString() {
			return stringValue();
		}

		/**
		 * Unlike the other lookups this never throws: an unlisted value such as 7 yields UNKNOWN.
		 */
		public static Type fromInt(final int v) {
			if (v == POLL.intValue()) {
				return POLL;
			}
			if (v == TEXT.intValue()) {
				return TEXT;
			}
			if (v == IMAGE.intValue()) {
				return IMAGE;
			}
			if (v == LINK.intValue()) {
				return LINK;
			}
			if (v == CHAT.intValue()) {
				return CHAT;
			}
			return getUnknown(v);
		}

		/**
		 * The argument must not be null, since t.equals is called on it. "out_app_msg" is a second
		 * spelling for CHAT, and anything unmatched yields UNKNOWN.
		 */
		public static Type fromString(final String t) {
			if (t.equals(POLL.stringValue())) {
				return POLL;
			}

			if (t.equals(IMAGE.stringValue())) {
				return IMAGE;
			}

			if (t.equals(TEXT.stringValue())) { // text is handled as image content
				return IMAGE;
			}

			if (t.equals(LINK.stringValue())) {
				return LINK;
			}

			if (t.equals(CHAT.stringValue())) {
				return CHAT;
			}

			if (t.equals("out_app_msg")) {
				return CHAT;
			}

			return getUnknown(t);
		}

		// UNKNOWN is one constant shared by every content, so its value stays -1: parsing one
		// content's type never changes another's.
		private static Type getUnknown(String t) {
			return UNKNOWN;
		}

		private static Type getUnknown(int v) {
			return UNKNOWN;
		}
	}

	/**
	 * getDataType lets a caller check which parsed variant it holds before casting; content of
	 * type TEXT yields ImageData, which reports IMAGE.
	 */
	public static interface ContentData {
		public abstract Type getDataType();
	}

	public static enum Privacy {
		PRIVATE(0), INVITE(1), PUBLIC(2);

		private final int value;

		Privacy(final int v) {
			value = v;
		}

		public int intValue() {
			return value;
		}

		/**
		 * Any value other than 0 or 1 prints "public"; with three constants only PUBLIC reaches
		 * the default.
		 */
		@Override
		public String toString() {
			switch (value) {
			case 0:
				return "private";

			case 1:
				return "invite";

			default:
				return "public";
			}
		}

		/**
		 * Only 0, 1 and 2 are accepted; anything else throws Error.
		 */
		public static Privacy fromInt(final int p) {
			if (p == PRIVATE.intValue()) {
				return PRIVATE;
			}
			if (p == INVITE.intValue()) {
				return INVITE;
			}
			if (p == PUBLIC.intValue()) {
				return PUBLIC;
			}
			throw new Error("UNKNOWN Content Privacy value " + p);
		}

	}

	/**
	 * Values for PollData.selectedOption; NONE is used when the body has no "my_choice".
	 */
	public static final int POLL_SELECTION_NONE = -1;
	public static final int POLL_SELECTION_NO = 0;
	public static final int POLL_SELECTION_YES = 1;

	public static class UnknownData implements ContentData {

		public final String data;

		/**
		 * Keeps the whole object serialised so a body of an unhandled type is still readable; when
		 * getData could not parse the body it passes an empty object, so data is "{}".
		 */
		protected UnknownData(final JSONObject broken) {
			data = broken.toString();
		}

		@Override
		public Type getDataType() {
			return Type.UNKNOWN;
		}

		@Override
		public String toString() {
			return "UnknownData [data=" + data + "]";
		}
	}

	public static class ChatData implements ContentData {

		public final String text;
		public final String url;
		public final int duration;

		// "text" holds either plain text or a JSON object with url and duration
		public ChatData(final JSONObject object) {
			// A missing "text" key gives the empty string, which fails to parse as JSON, so such a
			// chat ends up as plain text "".
			String jstr = object.optString("text");
			JSONObject json = null;
			try {
				json = new JSONObject(jstr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Parsing decides the shape: plain text gives text set, url null and duration 0, while
			// a nested object such as {"url":"x","duration":12} gives url "x", duration 12 and
			// text null.
			if (json == null) {
				text = jstr;
				url = null;
				duration = 0;
			} else {
				text = null;
				url = (json == null) ? "" : json.optString("url");
				duration = (json == null) ? 0 : json.optInt("duration");
			}
		}

		@Override
		public Type getDataType() {
			return Type.CHAT;
		}
		
		@Override
		public String toString() {
			return "ChatData [text=" + text + ", url=" + url + ", duration="
					+ duration + "]";
		}

	}

	public static class ImageData implements ContentData {
		public final String text;
		public final List<String> images;

		public ImageData(final JSONObject data) {
			// Passing null as the fallback lets a missing "text" drop through to "description"; if
			// both are absent text stays null.
			String temp = data.optString("text", null);
			if (temp == null) {
				temp = data.optString("description", null);
			}
			text = temp;

			images = new LinkedList<String>();
			// A missing or non-array "images" leaves the list empty rather than null.
			JSONArray imgs = data.optJSONArray("images");
			if (imgs != null) {
				for (int i = 0; i < imgs.length(); i++) {
					images.add(imgs.optString(i));
				}
			}
		}

		/**
		 * Copies into an array sized to the list, so each call returns a new array.
		 */
		public String[] getImagesArray() {
			String[] result = new String[images.size()];
			return images.toArray(result);
		}

		@Override
		public Type getDataType() {
			return Type.IMAGE;
		}

		@Override
		public String toString() {
			return "ImageData [text=" + text + ", images=" + images + "]";
		}
	}

	public static class LinkData implements ContentData {

		public final String url;
		public final String site;
		public final String title;
		public final String description;
		public final List<String> images;

		/**
		 * Missing keys come back as empty strings from optString.
		 */
		public LinkData(JSONObject object) {
			this.url = object.optString("url");
			this.site = object.optString("site");
			this.title = object.optString("title");
			this.description = object.optString("description");

			// The list is filled in a local first and assigned once, since images is final.
			final List<String> temp = new LinkedList<String>();
			JSONArray ary = object.optJSONArray("images");
			if (ary != null) {
				for (int i = 0; i < ary.length(); i++) {
					temp.add(ary.optString(i));
				}
			}

			images = temp;
		}

		@Override
		public Type getDataType() {
			return Type.LINK;
		}

		@Override
		public String toString() {
			return "LinkData [url=" + url + ", site=" + site + ", title="
					+ title + ", description=" + description + ", images="
					+ images + "]";
		}
	}

	/**
	 * PollData reads this code from each option's "flag" and treats only 1 as IMAGE; any other
	 * flag, a missing one included, becomes TEXT without calling fromInt.
	 */
	public static enum PollOptionType {
		TEXT(0), IMAGE(1);

		private final int value;

		PollOptionType(final int v) {
			value = v;
		}

		public int intValue() {
			return value;
		}

		public static PollOptionType fromInt(final int p) {
			if (p == TEXT.intValue()) {
				return TEXT;
			} else if (p == IMAGE.intValue()) {
				return IMAGE;
			}
			throw new Error("UNKNOWN poll option type " + p);
		}
	}

	/**
	 * voteCountForOption2 is used only in a one-option poll, where voteCount holds the count that
	 * noVotes returns and voteCountForOption2 the one yesVotes returns.
	 */
	public static class PollOption {
		public PollOptionType type;
		public String content;
		public String color;
		public int voteCount;
		public int voteCountForOption2;

		@Override
		public String toString() {
			return "PollOption [type=" + type + ", content=" + content
					+ ", color=" + color + ", voteCount=" + voteCount
					+ ", voteCountForOption2=" + voteCountForOption2 + "]";
		}
	}

	/**
	 * answer defaults to 0 and author to the empty string when the vote entry lacks them.
	 */
	public static class PollVote {
		public int answer;
		public String author;

		@Override
		public String toString() {
			return "PollVote [answer=" + answer + ", author=" + author + "]";
		}
	}

	/**
	 * Two layouts share this class: a one-option poll is a yes/no question counted from answers[0]
	 * and answers[1], and a multi-option poll gives option i the count answers[i + 1], so
	 * answers[0] is not used there.
	 */
	public static class PollData implements ContentData {

		public final String question;
		public final List<PollOption> options;
		public final List<PollVote> votes;
		public final int selectedOption;

		/**
		 * Returns 0 for any poll with more or fewer than one option.
		 */
		public int yesVotes() {
			if (options.size() == 1) {
				return options.get(0).voteCountForOption2;
			} else {
				return 0;
			}
		}

		public int noVotes() {
			if (options.size() == 1) {
				return options.get(0).voteCount;
			} else {
				return 0;
			}
		}

		/**
		 * With one option and answers [3,5] the total is 8; with three options and answers
		 * [9,2,4,1] it is 2 + 4 + 1 = 7, since answers[0] is skipped.
		 */
		public int totalVotes() {
			int total = 0;
			if (options.size() == 1) {
				final PollOption op = options.get(0);
				total = op.voteCount + op.voteCountForOption2;
			} else {
				for (PollOption o : options) {
					total += o.voteCount;
				}
			}
			return total;
		}

		public PollData(final JSONObject data) {
			this.question = data.optString("desc");
			this.selectedOption = data.optInt("my_choice", POLL_SELECTION_NONE);

			// The body must hold "answers" and "options" arrays: optJSONArray returns null when
			// one is missing, and its length() call then throws NullPointerException.
			final JSONArray _answers = data.optJSONArray("answers");
			// At least five slots, so indices 0 and 1 always exist and unfilled slots read 0:
			// "answers":[4] becomes {4,0,0,0,0}.
			final int[] answers = new int[Math.max(5, _answers.length())];
			for (int i = 0; i < _answers.length(); i++) {
				answers[i] = _answers.optInt(i);
			}

			// Options
			this.options = new ArrayList<PollOption>();

			final JSONArray _options = data.optJSONArray("options");
			for (int i = 0; i < _options.length(); i++) {
				JSONObject op = _options.optJSONObject(i);
				PollOption option = new PollOption();

				// Image options take their content from "link", falling back to "text" when there
				// is no link.
				if (op.optInt("flag") == PollOptionType.IMAGE.intValue()) {
					option.type = PollOptionType.IMAGE;

					option.content = op.optString("link", null);
					if (option.content == null) {
						option.content = op.optString("text");
					}
				} else {
					option.type = PollOptionType.TEXT;
					option.content = op.optString("text");
				}

				option.color = op.optString("color");

				this.options.add(option);
			}

			if (this.options.size() == 1) {
				this.options.get(0).voteCount = answers[0];
				this.options.get(0).voteCountForOption2 = answers[1];
			} else {
				for (int i = 0; i < options.size(); i++) {
					// The bound keeps the read inside the array: with six options and five
					// answers, the option at index 4 would read answers[5], so it gets 0.
					this.options.get(i).voteCount = (i + 1 < answers.length) ? answers[i + 1] : 0;
				}
			}

			// Votes
			this.votes = new ArrayList<PollVote>();
			
			final JSONArray _votes = data.optJSONArray("votes");
			// "votes" is optional; without it the list stays empty.
			if (_votes != null) {
				for (int i = 0; i < _votes.length(); i++) {
					final JSONObject item = _votes.optJSONObject(i);
					PollVote vote = new PollVote();
					vote.answer = item.optInt("answer");
					vote.author = item.optString("author");

					votes.add(vote);
				}
			}
		}

		@Override
		public Type getDataType() {
			return Type.POLL;
		}

		@Override
		public String toString() {
			return "PollData [question=" + question + ", options=" + options
					+ ", votes=" + votes + ", selectedOption=" + selectedOption
					+ "]";
		}
	}

	public final String id;
	public final User author;
	public final String body;
	public final State state;
	public final Type type;
	public final Privacy privacy;
	public final long totalCommentsCount;
	public final long unreadCommentsCount;

	/**
	 * isExpired adds createAt and expiration and compares the sum with System.currentTimeMillis,
	 * so both are in milliseconds.
	 */
	public final long localCreateAt;
	public final long createAt;
	public final long deliveredAt;
	public final String mochaContentId;
	public final List<User> receiveUsers;
	public final List<AppContact> appContacts;
	public final List<AddressBookContact> addressBookContacts;
	public final List<String> smsDeliveryFailurePhoneNumbers;
	public final long expiration;
	public final String draftInfo;
	public final boolean openComments;
	public final boolean openCommentsMute;
	/**
	 * The only field that can change after construction; toMutable copies its value at the time of
	 * the call.
	 */
	public boolean favored;

	/**
	 * Filled by getData on first call and returned as is afterwards.
	 */
	private ContentData contentData;
	private ContentDraft contentDraft;

	/**
	 * Built by getContacts on first call; later calls return the same list.
	 */
	private List<Contact> contacts;
	
	private static final String TAG = "v2.model.Content";

	/**
	 * Lists are stored as given. appContacts and addressBookContacts must be non-null before
	 * getContacts runs, because it iterates them unchecked.
	 */
	public Content(final String id, final User author, final String body,
			final State state, final Type type, final Privacy privacy,
			final List<User> receiveUsers,
			final List<AppContact> appContacts,
			final List<AddressBookContact> addressBookContacts, final boolean favored,
			final long localCreateAt, final long createAt,
			final long deliveredAt, final long expiration,
			final long totalCommentsCount, final long unreadCommentsCount,
			final String mochaContentId,
			final List<String> smsDeliveryFailurePhoneNumbers,
			final boolean openComments, final boolean openCommentsMute,
			final String draftInfo) {
		this.id = id;
		this.author = author;
		this.body = body;
		this.state = state;
		this.type = type;
		this.privacy = privacy;
		this.favored = favored;
		this.createAt = createAt;
		this.expiration = expiration;
		this.totalCommentsCount = totalCommentsCount;
		this.unreadCommentsCount = unreadCommentsCount;

		this.localCreateAt = localCreateAt;
		this.deliveredAt = deliveredAt;
		this.mochaContentId = mochaContentId;
		this.receiveUsers = receiveUsers;
		this.appContacts = appContacts;
		this.addressBookContacts = addressBookContacts;
		this.smsDeliveryFailurePhoneNumbers = smsDeliveryFailurePhoneNumbers;
		this.draftInfo = draftInfo;
		this.openComments = openComments;
		this.openCommentsMute = openCommentsMute;
	}

	/**
	 * These casts are unchecked: a content whose type parses to another data class throws
	 * ClassCastException, and getImageData works for both TEXT and IMAGE.
	 */
	public ImageData getImageData() {
		return (ImageData) getData();
	}

	public PollData getPollData() {
		return (PollData) getData();
	}

	public LinkData getLinkData() {
		return (LinkData) getData();
	}

	/**
	 * Interactions are allowed in the NORMAL and UNREAD states only.
	 */
	public boolean isInteractionsEnabled() {
		return state == State.NORMAL || state == State.UNREAD;
	}

	/**
	 * Every state except SENDING and SEND_FAILED counts, so DELIVERY_FAILED and PROCESSING content
	 * also returns true.
	 */
	public boolean isPostSuccess() {
		return state != State.SEND_FAILED && state != State.SENDING;
	}

	public boolean isSending() {
		// 106 is State.PROCESSING's value, so processing content also counts as sending.
		return state == State.SENDING || this.state.intValue() == 106;
	}

	public boolean isSendFailed() {
		return state == State.SEND_FAILED;
	}

	/**
	 * Each Contact carries the app id and one source with the other null; app contacts come first,
	 * then address-book ones. Because the list is built once, later changes to the source lists
	 * are not reflected.
	 */
	public List<Contact> getContacts() {
		if (contacts == null) {
			contacts = new ArrayList<Contact>();

			for (AppContact appContact : appContacts) {
				contacts.add(new Contact(appContact.getAppId(), appContact, null));
			}
			for (AddressBookContact abContact : addressBookContacts) {
				contacts.add(new Contact(abContact.getAppId(), null, abContact));
			}
		}

		return contacts;
	}

	/**
	 * Builds a new list each call; null appContacts gives an empty list.
	 */
	public List<String> getAppContactsIds() {
		List<String> result = new ArrayList<String>();
		if (appContacts != null) {
			for (AppContact app : appContacts) {
				result.add(app.id);
			}
		}
		return result;
	}

	/**
	 * Recipients are reduced to id strings: app contacts by their id field, address-book contacts
	 * by getAppId. The cached data, draft and contacts are not passed.
	 */
	public MutableContent toMutable() {
		List<String> appContactIds = new ArrayList<String>();
		List<String> phoneContactIds = new ArrayList<String>();
		if (appContacts != null) {
			for (AppContact app : appContacts) {
				appContactIds.add(app.id);
			}
		}
		if (addressBookContacts != null) {
			for (AddressBookContact phone : addressBookContacts) {
				phoneContactIds.add(phone.getAppId());
			}
		}

		return new MutableContent(this.id, this.author, this.body, this.state,
				this.type, this.privacy, null, null, appContactIds,
				phoneContactIds, this.favored, this.localCreateAt,
				this.createAt, this.deliveredAt, this.expiration,
				this.totalCommentsCount, this.unreadCommentsCount,
				this.mochaContentId, this.smsDeliveryFailurePhoneNumbers,
				this.openComments, this.openCommentsMute, this.draftInfo);
	}

	/**
	 * An expiration of 0 means the content never expires; with createAt 1000 and expiration 500,
	 * it is expired once the clock passes 1500.
	 */
	public boolean isExpired() {
		return (expiration != 0)
				&& ((createAt + expiration) < System.currentTimeMillis());
	}

	/**
	 * A null draftInfo returns null every time. If parsing fails, contentDraft stays null, so the
	 * next call parses again.
	 */
	public ContentDraft getContentDraft() {
		if (draftInfo == null) {
			return null;
		}
		if (contentDraft == null) {
			try {
				contentDraft = ContentDraft
						.fromJson(new JSONObject(draftInfo));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return contentDraft;
	}

	/**
	 * The body is parsed once and cached. If it is not a JSON object, an empty JSON object is
	 * handed to the data class instead.
	 */
	public ContentData getData() {
		if (contentData == null) {
			JSONObject json = null;
			try {
				json = new JSONObject(body);
			} catch (JSONException e) {
				e.printStackTrace();
				json = new JSONObject();
			}
			// TEXT and IMAGE both parse to ImageData, and UNKNOWN reaches the default and keeps
			// the raw JSON in UnknownData.
			switch (type) {
			case LINK:
				contentData = new LinkData(json);
				break;

			case POLL:
				contentData = new PollData(json);
				break;

			case CHAT :
				contentData = new ChatData(json);
				break;
				
			case IMAGE:
			case TEXT:
				contentData = new ImageData(json);
				break;

			default:
				contentData = new UnknownData(json);
				break;
			}
		}
		return contentData;
	}

	/**
	 * TEXT reports "image", matching how fromString maps "text"; CHAT and UNKNOWN fall through to
	 * "unknown", unlike Type.stringValue, which gives "chat" for CHAT.
	 */
	public String getTypeString() {
		String result = "unknown";

		switch (type) {
		case IMAGE: result ="image"; break;
		case LINK: result="link"; break;
		case POLL: result="poll"; break;
		case TEXT: result="image"; break;
		}

		return result;
	}
}
