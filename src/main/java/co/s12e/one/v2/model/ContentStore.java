/*
 * Static entry points that read and change locally stored contents in Realm; most public methods
 * wrap their work in a RealmExecutor callable and hand back an AsyncResult. Each write here runs
 * between beginTransaction and commitTransaction, cancels and rethrows on any exception, and
 * EventBus events are posted only after the commit, so subscribers see saved data. fromJson turns
 * a server JSON object into a MutableContent and is shared by saveFromServer and
 * contentCreateSucceed. AppContactLinker converts, saves and removes records, while
 * ChatMessageConverter and ChildRecordSaver keep linked chat messages and file/link records in
 * step. The listing methods sort by createAt and page with offset/limit, reporting the unpaged
 * total.
 */
package co.s12e.one.v2.model;

import de.greenrobot.event.EventBus;
import co.s12e.one.events.ChatMessageIdsEvent;
import co.s12e.one.events.ContentRemovedEvent;
import co.s12e.one.events.NoteUpdateEvent;
import co.s12e.one.logging.Logger;
import co.s12e.one.session.UserSession;
import co.s12e.one.util.JsonIntReader;
import co.s12e.one.v2.dao.AppContactLinker;
import co.s12e.one.v2.dao.ChatMessageConverter;
import co.s12e.one.v2.dao.ChildRecordDao;
import co.s12e.one.v2.mapper.ChildRecordSaver;
import co.s12e.one.v2.dao.CommentCounter;
import co.s12e.one.v2.events.ChatMessageSendFailureEvent;
import co.s12e.one.v2.events.ContentSendFailureEvent;
import co.s12e.one.v2.data.ContentFileRecord;
import co.s12e.one.v2.data.ContentLinkRecord;
import co.s12e.one.v2.data.ContentRecord;
import co.s12e.one.v2.util.RealmExecutor;

import async.AsyncResult;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentStore {

	private final static String TAG = "ContentStore";

	/**
	 * Runs two separate transactions: expired contents and messages are removed first, then unsent
	 * items are marked failed with the hard flag passed through. If the first transaction throws,
	 * the exception propagates, no events are posted and the failure marking never runs.
	 */
	public static AsyncResult<Void> cleanUp(final boolean hard) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<Void>() {
			@Override
			public Void call(Realm realm) throws Exception {
				List<String> chatIds = new ArrayList<String>();
				List<String> msgIds = new ArrayList<String>();
				List<Long> noteIds = new ArrayList<Long>();

				realm.beginTransaction();
				try {
					// cleanExpired fills chatIds and msgIds with what it removed; the notification
					// ids of each removed content and message are then collected so that one
					// NoteUpdateEvent can cover them all.
					AppContactLinker.cleanExpired(realm, chatIds, msgIds);
					if(chatIds.size() > 0) {
						for(String chatId : chatIds) {
							noteIds.addAll(ChildRecordDao.removeByContentId(realm, chatId));
						}
					}
					if(msgIds.size() > 0) {
						for(String msgId : msgIds) {
							noteIds.addAll(ChildRecordDao.removeByMessageId(realm, msgId));
						}
					}
					realm.commitTransaction();
				} catch(Exception e) {
					realm.cancelTransaction();
					throw e;
				}

				// Events are posted only after the commit, so listeners never react to a removal
				// that was rolled back.
				if(chatIds.size() > 0) {
					Logger.getInstance().info(TAG, "cleaned "+chatIds.size()+" contents");
					EventBus.getDefault().post(new ContentRemovedEvent(chatIds));
				}
				if(msgIds.size() > 0) {
					Logger.getInstance().info(TAG, "cleaned "+msgIds.size()+" messages");
					EventBus.getDefault().post(new ChatMessageIdsEvent(msgIds));
				}
				if(noteIds.size() > 0) {
					Logger.getInstance().info(TAG, "cleaned "+noteIds.size()+" notifications");
					EventBus.getDefault().post(new NoteUpdateEvent(noteIds));
				}

				List<ChatMessageSendFailureInfo> failedMsgIds = new ArrayList<ChatMessageSendFailureInfo>();
				List<ContentSendFailureInfo> failedChatIds = new ArrayList<ContentSendFailureInfo>();

				realm.beginTransaction();
				try {
					// markFailed fills both lists; the events below are sent only for non-empty
					// lists.
					AppContactLinker.markFailed(realm, hard, failedChatIds, failedMsgIds);
					realm.commitTransaction();
				} catch(Exception e) {
					realm.cancelTransaction();
					throw e;
				}

				if(failedChatIds.size() > 0) {
					Logger.getInstance().info(TAG, failedChatIds.size()+" contents failed");
					EventBus.getDefault().post(new ContentSendFailureEvent(failedChatIds));
				}
				if(failedMsgIds.size() > 0) {
					Logger.getInstance().info(TAG, failedMsgIds.size()+" messages failed");
					EventBus.getDefault().post(new ChatMessageSendFailureEvent(failedMsgIds));
				}

				return null;
			}
		});
	}

	/**
	 * Copies the varargs into a List because AppContactLinker.getContents takes a list.
	 */
	public static AsyncResult<List<Content>> v1_GetContents(final String... contentIds) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<List<Content>>() {
			@Override
			public List<Content> call(Realm realm) throws Exception {
				List<String> idList = new ArrayList<String>();

				for(String id : contentIds) {
					idList.add(id);
				}

				return AppContactLinker.getContents(realm, idList);
			}
		});
	}

	public static AsyncResult<List<Content>> v1_getContentsByAuthorId(final String authorId) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<List<Content>>() {
			@Override
			public List<Content> call(Realm realm) throws Exception {
				return AppContactLinker.getContentsByAuthorId(realm, authorId);
			}
		});
	}

	public static AsyncResult<List<Content>> v1_getReceivedContents(final String authorId) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<List<Content>>() {
			@Override
			public List<Content> call(Realm realm) throws Exception {
				return AppContactLinker.getReceivedContents(realm, authorId);
			}
		});
	}

	public static AsyncResult<Long> getReceivedContentsCount(final String authorId) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<Long>() {
			@Override
			public Long call(Realm realm) throws Exception {
				return AppContactLinker.getReceivedContentsCount(realm, authorId);
			}
		});
	}

	/**
	 * Takes the result of v1_getContentsAfterContent through toBlocking().first() and returns the
	 * index of the last returned content, for example 2 when three contents come back, and 0 when
	 * the list is null or empty.
	 */
	public static int indexForContentId(String contentId) {
		AsyncResult<List<Content>> res = ContentStore.v1_getContentsAfterContent(contentId);
		List<Content> contents = res.toBlocking().first();
		if(contents != null && contents.size() != 0) {
			return contents.size() - 1;
		}
		return 0;
	}


	/**
	 * Returns null when expire equals 1; saveFromServer skips such objects and
	 * contentCreateSucceed removes the local copy instead. Missing keys fall back to the opt*
	 * defaults (empty string, 0, false).
	 */
	private static MutableContent fromJson(JSONObject json) throws JSONException {
		// parsing json
		String id = json.optString("id");
		User author = UserStore.fromJson(json.optJSONObject("author"));
		Content.Privacy privacy = Content.Privacy.fromInt(json.optInt("privacy"));
		Content.Type type = Content.Type.fromString(json.optString("type"));
		String body = json.optString("content");
		long expire = json.optLong("expire");
		long createAt = json.optLong("create");
		String mochaContentId = json.optString("mocha_content_id");
		long saved = json.optLong("saved");

		if(expire == 1)
			return null;

		// shift expire from the server clock to the device clock
		if(expire > 1) {
			expire -= json.optLong("server_ts") - System.currentTimeMillis();
			// The content keeps its expiration as a span after createAt.
			expire -= createAt;
		}

		boolean openComments = json.optBoolean("open_comments", false);
		boolean openCommentsMute = json.optBoolean("open_comments_mute", false);

		// build auth list
		JSONArray authArray = json.optJSONArray("auth");

		List<String> authIds = new ArrayList<String>();
		List<String> authSns = new ArrayList<String>();
		for (int i = 0; authArray != null && i < authArray.length(); i++) {
			String authInfo = authArray.optString(i);
			// Entries starting with "+" or "outapp" go to the SNS list and every other entry,
			// including an empty string, goes to the id list; a missing auth array leaves both
			// lists empty.
			if (authInfo.startsWith("+") || authInfo.startsWith("outapp")) {
				authSns.add(authInfo);
			} else {
				authIds.add(authInfo);
			}
		}

		int totalCommentCount = JsonIntReader.optInt(json, "total_comment_count", 0);
		int unreadCommentCount = JsonIntReader.optInt(json, "unread_comment_count", 0);

		Content.State state = Content.State.fromOldState(JsonIntReader.optInt(json, "state", 0));

		List<String> sendFailedPhoneNumbers = JsonIntReader.optStringList(json, "sendFailedPhoneNumbers", null);

		// createAt is passed twice, and the saved flag becomes true only for a positive "saved"
		// value.
		return new MutableContent(id, author, body, state, type, privacy, null,
				null, authIds, authSns, saved > 0, 0, createAt, createAt, expire,
				totalCommentCount, unreadCommentCount, mochaContentId, sendFailedPhoneNumbers,
				openComments, openCommentsMute, null);
	}

	/**
	 * Saves contents as the backend lists them (CONTENT JSON objects): new ones are added, known
	 * ones updated keeping their local state. Returns how many were saved.
	 */
	public static AsyncResult<Integer> saveFromServer(final JSONArray contents) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<Integer>() {
			@Override
			public Integer call(Realm realm) throws Exception {
				int saved = 0;
				// Counts only the objects that fromJson accepts, so the returned number can be
				// lower than contents.length(); an element that is not an object makes
				// getJSONObject throw out of the callable.
				for (int i = 0; i < contents.length(); i++) {
					MutableContent content = fromJson(contents.getJSONObject(i));
					if (content != null) {
						AppContactLinker.updateContent(realm, content, true);
						saved++;
					}
				}
				return saved;
			}
		});
	}

	public static AsyncResult<List<Content>> v1_getContentsAfterContent(final String contentId) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<List<Content>>() {
			@Override
			public List<Content> call(Realm realm) throws Exception {

				return AppContactLinker.getContentsAfterContent(realm, contentId);
			}
		});

	}

	/**
	 * isChronological 0 or 1 sorts newest first and any other value oldest first. type 1 and 2
	 * both select images, 3 links and 4 polls; 0 or any other value adds no type filter. target 1
	 * keeps the current user's own contents and any other non-zero value keeps everyone else's.
	 */
	public static AsyncResult<ListDataContainer<Content>> filter(final int isChronological,
																													final boolean favored,
																													final int target,
																													final int type,
																													final int offset,
																													final int limit) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<ListDataContainer<Content>>() {
			@Override
			public ListDataContainer<Content> call(Realm realm) throws Exception {
				RealmQuery<ContentRecord> query = realm.where(ContentRecord.class);
				if(favored) {
					query = query.equalTo("favourited", true);
				}

				if(type != 0) {
					switch (type) {
						case 1:
						case 2:
							query = query.equalTo("type", Content.Type.IMAGE.intValue());
							break;
						case 3:
							query = query.equalTo("type", Content.Type.LINK.intValue());
							break;
						case 4:
							query = query.equalTo("type", Content.Type.POLL.intValue());
							break;
					}
				}

				String userId = UserSession.getInstance().getUserId();
				// Without a signed-in user id the target filter is skipped entirely, so all
				// authors match.
				if(target != 0 && userId != null) {
					if(1 == target) {
						query = query.equalTo("author.id", userId);
					} else {
						query = query.notEqualTo("author.id", userId);
					}
				}

				List<ContentRecord> contentRecords;

				if(isChronological == 0 ||
						1 == isChronological) {
					contentRecords = query.findAllSorted("createAt", Sort.DESCENDING);
				} else {
					contentRecords = query.findAllSorted("createAt", Sort.ASCENDING);
				}

				// totalCount is taken before paging, so callers get the full match count along
				// with one page.
				int totalCount = contentRecords.size();

				// limit 0 means no paging. Example: offset 10, limit 5 over 12 records clamps end
				// to 12 and returns records 10 and 11; offset 20 gives start >= end and an empty
				// page.
				if(limit != 0) {
					int start = offset;
					int end = offset + limit;

					if(end > contentRecords.size()) {
						end = contentRecords.size();
					}
					if(start >= end) {
						contentRecords = new ArrayList<>();
					} else {
						contentRecords = contentRecords.subList(start, end);
					}
				}

				List<Content> contents = AppContactLinker.toContents(contentRecords);

				return new ListDataContainer<>(contents, totalCount);
			}
		});
	}

	/**
	 * Same paging rules as filter, over every content sorted newest first.
	 */
	public static AsyncResult<ListDataContainer<Content>> all(final int offset, final int limit) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<ListDataContainer<Content>>() {
			@Override
			public ListDataContainer<Content> call(Realm realm) throws Exception {
				List<ContentRecord> contentRecords;

				contentRecords = realm.where(ContentRecord.class)
						.findAllSorted("createAt", Sort.DESCENDING);

				int totalCount = contentRecords.size();

				if(limit != 0) {
					int start = offset;
					int end = offset + limit;

					if(end > contentRecords.size()) {
						end = contentRecords.size();
					}
					if(start >= end) {
						contentRecords = new ArrayList<>();
					} else {
						contentRecords = contentRecords.subList(start, end);
					}
				}

				List<Content> contents = AppContactLinker.toContents(contentRecords);

				return new ListDataContainer<>(contents, totalCount);
			}
		});
	}

	/**
	 * Only a record that is still UNREAD matches, so the result is false both when the id is
	 * unknown and when the content was already read; only a true result posts an event.
	 */
	public static AsyncResult<Boolean> markContentAsRead(final String contentId) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<Boolean>() {
			@Override
			public Boolean call(Realm realm) throws Exception {
				ContentRecord record = realm.where(ContentRecord.class)
						.equalTo("id", contentId)
						.equalTo("state", Content.State.UNREAD.intValue())
						.findFirst();

				boolean result;

				if(record != null) {
					realm.beginTransaction();
					try {
						record.setState(Content.State.NORMAL.intValue());

						AppContactLinker.saveRecord(realm, record);
						realm.commitTransaction();
					} catch(Exception e) {
						realm.cancelTransaction();
						throw e;
					}
					EventBus.getDefault().post(new ContentRemovedEvent(record.getId()));
					result = true;
				} else {
					result = false;
				}

				return result;
			}
		});
	}

	/**
	 * Returns the ids of the contents that changed from UNREAD to NORMAL; the transaction is still
	 * opened and committed when nothing matches, and no event is posted.
	 */
	public static AsyncResult<List<String>> markContentForUserAsRead(final String authorId) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<List<String>>() {
			@Override
			public List<String> call(Realm realm) throws Exception {
				List<ContentRecord> records = realm.where(ContentRecord.class)
						.equalTo("author.id", authorId)
						.equalTo("state", Content.State.UNREAD.intValue())
						.findAll();

				List<String> ids = new ArrayList<>();

				realm.beginTransaction();
				try {
					if (records != null && records.size() > 0) {
						for (ContentRecord record : records) {
							record.setState(Content.State.NORMAL.intValue());
							ids.add(record.getId());
						}
					}

					AppContactLinker.saveRecords(realm, records);

					realm.commitTransaction();
				} catch(Exception e) {
					realm.cancelTransaction();
					throw e;
				}

				return ids;
			}
		});
	}
	
	/**
	 * Removes every id in one transaction; the removed message and notification ids are collected
	 * so that each event type is posted at most once after the commit.
	 */
	public static AsyncResult<Void> remove(final String... contentIds) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<Void>() {
			@Override
			public Void call(Realm realm) throws Exception {
				List<String> msgIds = new ArrayList<String>();
				List<Long> noteIds = new ArrayList<Long>();
				List<String> realContentIds = new ArrayList<String>();

				if(contentIds != null && contentIds.length > 0) {
					realm.beginTransaction();
					try {

						for(String contentId : contentIds) {
							// Every passed id is reported in ContentRemovedEvent, whether or not
							// removeContent found a record for it.
							realContentIds.add(contentId);
							AppContactLinker.removeContent(realm, contentId, msgIds, null, noteIds);
						}

						realm.commitTransaction();
					} catch(Exception e) {
						realm.cancelTransaction();
						throw e;
					}
				}

				if(realContentIds.size() > 0) {
					EventBus.getDefault().post(new ContentRemovedEvent(realContentIds));
				}
				if(msgIds.size() > 0) {
					EventBus.getDefault().post(new ChatMessageIdsEvent(msgIds));
				}
				if(noteIds.size() > 0) {
					EventBus.getDefault().post(new NoteUpdateEvent(noteIds));
				}

				return null;
			}
		});
	}

	/**
	 * The content record, its file and link child records and the chat-message side
	 * (handleCreated) are written in one transaction, so a failure in any step rolls back all of
	 * them.
	 */
	public static AsyncResult<Content> createFromDraft(final ContentDraft draft, final boolean isWithEvnetBus) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<Content>() {
			@Override
			public Content call(Realm realm) throws Exception {
				realm.beginTransaction();
				ContentRecord record;
				try {
					record = AppContactLinker.createRecord(realm, draft);

					// Null entries in the file and link lists are skipped rather than passed to
					// ChildRecordSaver.
					for(ContentFileRecord fileRecord : record.getFiles()) {
						if(fileRecord != null) {
							ChildRecordSaver.save(realm, fileRecord, null);
						}
					}

					for(ContentLinkRecord linkRecord : record.getLinks()) {
						if(linkRecord != null) {
							ChildRecordSaver.save(realm, null, linkRecord);
						}
					}

					ChatMessageConverter.handleCreated(realm, record);

					realm.commitTransaction();
				} catch(Exception e) {
					realm.cancelTransaction();
					throw e;
				}

				// The event is optional so callers can create content without notifying listeners.
				if(isWithEvnetBus) {
					EventBus.getDefault().post(new ContentRemovedEvent(record.getId()));
				}

				return AppContactLinker.toContent(record);
			}
		});
	}

	/**
	 * Opens its own transaction, so it must be called while no transaction is open on realm;
	 * contentCreateSucceed calls it before beginning its own.
	 */
	private static void removeContentByContentId(Realm realm, String contentId) throws Exception {
		List<String> msgIds = new ArrayList<String>();
		List<Long> noteIds = new ArrayList<Long>();

		realm.beginTransaction();
		try {
			AppContactLinker.removeContent(realm, contentId, msgIds, null, noteIds);
			realm.commitTransaction();
		} catch(Exception e) {
			realm.cancelTransaction();
			throw e;
		}

		EventBus.getDefault().post(new ContentRemovedEvent(contentId));

		if(msgIds.size() > 0) {
			EventBus.getDefault().post(new ChatMessageIdsEvent(msgIds));
		}
		if(noteIds.size() > 0) {
			EventBus.getDefault().post(new NoteUpdateEvent(noteIds));
		}
	}

	/**
	 * Marks the content SEND_FAILED, lets ChatMessageConverter react in the same transaction, then
	 * posts an event and returns the converted content.
	 */
	public static AsyncResult<Content> contentCreateFailed(final String contentId) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<Content>() {
			@Override
			public Content call(Realm realm) throws Exception {
				ContentRecord record = realm.where(ContentRecord.class)
						.equalTo("id", contentId)
						.findFirst();

				realm.beginTransaction();
				try {
					record.setState(Content.State.SEND_FAILED.intValue());

					AppContactLinker.saveRecord(realm, record);
					ChatMessageConverter.handleFailed(realm, record);
					realm.commitTransaction();
				} catch(Exception e) {
					realm.cancelTransaction();
					throw e;
				}

				EventBus.getDefault().post(new ContentRemovedEvent(record.getId()));
				return AppContactLinker.toContent(record);
			}
		});
	}

	/**
	 * Reconciles a locally created content with the server's answer: when fromJson returns null or
	 * the server state is DELETING the local copy is removed and null returned; otherwise the
	 * server fields are copied onto the record and its state set to NORMAL.
	 */
	public static AsyncResult<Content> contentCreateSucceed(final String contentId, final JSONObject json) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<Content>() {
			@Override
			public Content call(Realm realm) throws Exception {
				ContentRecord record = realm.where(ContentRecord.class)
						.equalTo("id", contentId)
						.findFirst();

				MutableContent content = fromJson(json);

				// remove the local content when the server copy is missing or being deleted
				if(content == null ||
						content.state == Content.State.DELETING) {
					// Removal uses the id from the server JSON rather than contentId, and
					// getString throws JSONException when that key is missing.
					removeContentByContentId(realm, json.getString("id"));
					return null;
				}

				// An unknown local id returns null without writing anything.
				if(record == null) {
					return null;
				}

				realm.beginTransaction();
				try {
					record.setCreateAt(content.createAt);
					record.setBody(content.body);
					record.setMochaContentId(content.mochaContentId);
					record.setTotalCommentsCount(content.totalCommentsCount);
					record.setUnreadCommentsCount(content.unreadCommentsCount);
					record.setFavourited(content.favored);
					record.setOpenComments(content.openComments);
					record.setOpenCommentsMute(content.openCommentsMute);
					record.setDeliveredAt(content.deliveredAt);
					record.setState(Content.State.NORMAL.intValue());

					// record is reassigned from saveRecord's return value, and that returned
					// record is the one passed to handleSucceeded, the event and the result.
					record = AppContactLinker.saveRecord(realm, record);

					ChatMessageConverter.handleSucceeded(realm, record);

					realm.commitTransaction();
				} catch (Exception e) {
					realm.cancelTransaction();
					throw e;
				}

				EventBus.getDefault().post(new ContentRemovedEvent(record.getId()));
				return AppContactLinker.toContent(record);
			}
		});
	}

	/**
	 * A DELETING state deletes the content and returns null; any other state saves it via
	 * updateContent, with pickOldState passed through. A null content returns null without
	 * touching the database.
	 */
	public static AsyncResult<Content> updateContent(final MutableContent content, final boolean pickOldState) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<Content>() {
			@Override
			public Content call(Realm realm) throws Exception {
				if(content != null) {
					if(content.state == Content.State.DELETING) {
						AppContactLinker.deleteContent(EventBus.getDefault(), realm, content.id);
					} else {
						return AppContactLinker.updateContent(realm, content, pickOldState);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Recounts the comments of one content and returns the total; a null id or unknown content
	 * returns 0. Example: 3 comments and 2 replies with the flag false give a total of 5.
	 */
	public static AsyncResult<Long> updateContentCommentStatus(final String contentId) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<Long>() {
			@Override
			public Long call(Realm realm) throws Exception {
				if(contentId == null)
					return 0L;

				ContentRecord contentRecord = realm.where(ContentRecord.class)
						.equalTo("id", contentId)
						.findFirst();

				if(contentRecord == null)
					return 0L;

				long totalCountNormal = CommentCounter.countComments(realm, contentId, 1, false);
				long totalCountMuted = CommentCounter.countComments(realm, contentId, 1, true);
				long totalCountRepliedNormal = CommentCounter.countReplies(realm, contentId, false);
				long totalCountRepliedMuted = CommentCounter.countReplies(realm, contentId, true);

				long totalCount = totalCountNormal + totalCountRepliedNormal;
				// The unread count is built from the same two counters called with the flag set to
				// true.
				long unreadCount = totalCountMuted + totalCountRepliedMuted;

				// The record is written and the event posted only when either stored count
				// differs, so an unchanged recount sends no event.
				if(contentRecord.getTotalCommentsCount() != totalCount ||
						contentRecord.getUnreadCommentsCount() != unreadCount) {

					realm.beginTransaction();
					try {
						contentRecord.setTotalCommentsCount(totalCount);
						contentRecord.setUnreadCommentsCount(unreadCount);
						AppContactLinker.saveRecord(realm, contentRecord);
						realm.commitTransaction();
					} catch (Exception e) {
						realm.cancelTransaction();
						throw e;
					}
					EventBus.getDefault().post(new ContentRemovedEvent(contentId));
				}

				return totalCount;
			}
		});
	}

	/**
	 * Looks up one record by id and returns whatever AppContactLinker.toContent makes of it.
	 */
	public static AsyncResult<Content> getContent(final String id) {
		return RealmExecutor.execute(new RealmExecutor.RealmCallable<Content>() {
			@Override
			public Content call(Realm realm) throws Exception {
				ContentRecord record = realm.where(ContentRecord.class).equalTo("id", id).findFirst();
				return AppContactLinker.toContent(record);
			}
		});
	}
}
