/*
 * Notification-center screen. onCreate wires a HideFabCallback feed manager, an adapter, a scroll
 * listener and a RecyclerView, then asks the feed manager to refresh. Results come back over
 * EventBus, which is registered only between onStart and onStop. A NotesLoadedEvent copies the
 * pager's items into the adapter and sends analytics. NoteUpdateEvent and FriendRequestEvent each
 * trigger another refresh. Tapping a row marks it read and routes by notification category to a
 * post, a friend or contacts screen, or a chat. Several of those routes finish this activity.
 */
package co.s12e.one.v2.features.ActivityCenter;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import co.s12e.one.R;
import co.s12e.one.activities.chat.ChatActions;
import co.s12e.one.activities.chat.ChatActivity;
import co.s12e.one.common.ScreenName;
import co.s12e.one.databinding.NoteActivityBinding;
import co.s12e.one.events.FriendRequestEvent;
import co.s12e.one.events.NoteUpdateEvent;
import co.s12e.one.managers.ChatMessageRepository;
import co.s12e.one.logging.Logger;
import co.s12e.one.push.xiaomipush.XiaomiPushReceiver;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.AnalyticsEvents;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;
import co.s12e.one.v2.features.ContentDetail.ContentDetailActivity;
import co.s12e.one.v2.features.MainPage.MainActivity;
import co.s12e.one.v2.features.MainPage.MainPageExtras;
import co.s12e.one.v2.features.Profile.ProfileInfoActivity;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.AppNotification;
import co.s12e.one.v2.model.ChatMessage;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.tracking.PageTracker;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.widgets.DividerDecoration;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class NoteActivity extends BaseActivity {

  protected EventBus eventBus2;
  Analytics tracker;
  PageTracker presenter2;
  private NoteActivityBinding binding;
  private HideFabCallback feedManager;
  private NoteAdapter adapter;
  private LoadMoreScrollListener loadMoreHandler;
  private LinearLayoutManager layoutManager;

  public static Intent newIntentFromPush(Context context) {
    Intent intent = NoteActivity.newIntent(context);
    intent.putExtra(AnalyticsEvents.IntentExtras.FROM_PUSH, true);
    return intent;
  }

  public static Intent newIntent(Context context) {
    return new Intent(context, NoteActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    XiaomiPushReceiver.clearPendingPage();
    binding = DataBindingUtil.setContentView(this, R.layout.note_activity);

    feedManager = HideFabCallback.create();
    // The feed manager is injected before any setup step that uses it.
    getComponent().inject(feedManager);
    getComponent().inject(this);

    setupToolbar();
    setupRefresh();
    setupAdapter();
    setupRecyclerView();
    // Runs last so loaded items have an adapter and list to land in. The matching NotesLoadedEvent
    // is only received once onStart has registered with the bus.
    loadData();
  }

  private void setupRefresh() {
    // Pull-to-refresh is disabled. The spinner is shown only while a push forward is pending, and
    // it is cleared in the NoteUpdateEvent handler.
    binding.refreshLayout.setEnabled(false);
    if (XiaomiPushReceiver.isForwardPending()) {
      binding.refreshLayout.setRefreshing(true);
    }
  }

  private void setupAdapter() {
    adapter = new NoteAdapter();
    NoteItemViewTypes.register(adapter);
    layoutManager = new LinearLayoutManager(this);
    loadMoreHandler = new LoadMoreScrollListener(this, adapter, layoutManager);
    loadMoreHandler.setThreshold(200);
    // The load-more callback ignores its argument and asks the feed manager for the next page.
    // Completion is reported back through loadMoreFinish when NotesLoadedEvent arrives.
    loadMoreHandler.setLoadMoreHandler(new in.srain.cube.views.b.b_2() {
      @Override public void a(in.srain.cube.views.b.a_2 ptrFrameLayout) {

        feedManager.loadMore();
      }
    });
    adapter.setOnItemClickListener(new BaseNoteAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        Logger.getInstance().debug("NoteActivity", "setOnItemClickListener position:%s", position);
        NoteItem item = (NoteItem) adapter.getItem(position);
        AppNotification notification = item.getNotification();
        // The row is marked read and redrawn before navigating, because most routes below finish
        // this activity.
        item.setUnread(false);
        adapter.notifyItemChanged(position);

        // Category 1 opens a post, 2 a friend or contacts screen, and 3 a chat. Any other value
        // navigates nowhere but is still tracked below.
        switch (notification.category) {
          case 1:
            openPostDetail(notification);
            break;
          case 2:
            openFriendRequest(notification);
            break;
          case 3:
            openChat(notification);
            break;
        }
        // Defaults to 1 for a single notification. If a "note_item_ids" array is present, its
        // length is used instead; for example, three ids give "3". Map values are strings.
        int aggregate_count = 1;
        JSONArray aggregate_note_ids = notification.getJSONArrayExtra("note_item_ids");
        if (aggregate_note_ids != null) {
          aggregate_count = aggregate_note_ids.length();
        }
        HashMap<String, String> kvMap = new HashMap<>();
        kvMap.put("aggregate_count", aggregate_count + "");
        kvMap.put("unread", notification.unread ? "1" : "0");
        tracker.track("notification_center.tap", kvMap, true);
      }
    });
  }

  private void setupRecyclerView() {
    binding.recyclerView.setLayoutManager(layoutManager);
    binding.recyclerView.setAdapter(adapter);
    binding.recyclerView.addOnScrollListener(loadMoreHandler);
    binding.recyclerView.addItemDecoration(
      new DividerDecoration(this, R.dimen.divider_width, R.color.text_dark_dividers));
  }

  private void loadData() {
    feedManager.refresh();
  }

  /**
   * Any friend request event reloads the list from the start. By EventBus naming, onEvent runs on
   * the posting thread.
   */
  public void onEvent(FriendRequestEvent event) {
    feedManager.refresh();
  }

  public void onEventMainThread(NoteUpdateEvent event) {
    List<Long> aggrIds = event.getAggregateIds();
    Logger.getInstance()
      .debug("NoteActivity", "onEventMainThread NoteUpdateEvent count:%s", aggrIds == null ? "null"
        : aggrIds.size());
    // A null or empty id list is only logged. A non-empty list stops the pending-push spinner and
    // reloads.
    if (aggrIds != null && aggrIds.size() > 0) {
      if (binding.refreshLayout.isRefreshing()) {
        binding.refreshLayout.setRefreshing(false);
      }
      feedManager.refresh();
    }
  }

  public void onEvent(NotesLoadedEvent event) {
    // Tells the scroll listener whether this page was empty and whether more pages remain.
    loadMoreHandler.loadMoreFinish(event.empty, event.hasMore);
    // Replaces the adapter contents with the pager's full item list and redraws everything, rather
    // than appending only the new page.
    adapter.setItems(feedManager.getPager().getItems());
    adapter.notifyDataSetChanged();
    binding.emptyView.setVisibility(event.empty ? View.VISIBLE : View.GONE);
    HashMap<String, String> kvMap = new HashMap<>();
    kvMap.put("page_index", feedManager.getPager().getPageIndex() + "");
    tracker.track("notification_center.pagination", kvMap, true);
    HashMap<String, String> notifyMap = new HashMap<>();
    notifyMap.put("unread_count", event.unreadCount + "");
    tracker.track("notification_center", notifyMap, true);
  }

  private void setupToolbar() {
    setTitle(R.string.p21_title);
    showHomeUp();
  }

  @Override
  protected void onResume() {
    super.onResume();
    presenter2.setCurrentScreen(ScreenName.NOTIFICATION);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Clears the current screen so the tracker does not report this screen while paused.
    presenter2.setCurrentScreen((ScreenName) null);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration lasts from onStart until onStop, so events posted while the activity is stopped
    // are not handled here.
    eventBus2.register(this);
  }

  @Override
  public void onStop() {
    eventBus2.unregister(this);
    super.onStop();
  }

  private void openPostDetail(AppNotification category) {
    String action = category.action;
    // Both "send_failed" and "sms_delivery_fail" count as a delivery failure.
    boolean isDeliveryFail =
      TextUtils.equals(action, "send_failed") || TextUtils.equals
        (action, "sms_delivery_fail");
    boolean isComment =
      TextUtils.equals(action, "comment_deleted") || TextUtils
        .equals(action, "new_comment");
    if (isDeliveryFail) {
      String postId = category.postId;
      // A failed send returns to the main-page activity class with CLEAR_TOP, passing the post id
      // and a string "true" flag, and closes this screen.
      Intent intent = new Intent(this, MainActivity.getTutorialActivityClass());
      intent.setAction(MainPageExtras.ACTION_OPEN);
      intent.putExtra(MainPageExtras.EXTRA_SEND_FAILED, "true");
      intent.putExtra("postId", postId);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      finish();
    } else {
      String postId = category.postId;
      String new_comment_id = null;
      try {
        // For "new_comment", the first entry of "user_ids" becomes the comment id. A missing or
        // empty array, a non-string entry or a null action all land in the catch and leave the id
        // null.
        if (action.equals("new_comment")) {
          new_comment_id = (String) category.getJSONArrayExtra("user_ids").get(0);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Waits synchronously for the first value from the store. If that value is null, nothing
      // opens and this activity stays.
      Content content = ContentStore.getContent(postId).toBlocking().first();
      if (content != null) {
        ContentDetailActivity.start(this, content.id, "notification_center",
          isComment ? "comments" : "content", null,
          new_comment_id);
      }
    }
  }

  private void openFriendRequest(AppNotification category) {
    String action = category.action;
    Intent intent = null;
    // Accepted requests open the sender's profile by userId. Every other action opens the
    // add-contacts screen with source "notification".
    if (TextUtils.equals(action, "accept_friend_request") ||
        TextUtils.equals(action, "friend_accept")) {
      intent = ProfileInfoActivity.createUserIdIntent(this, category.userId);
    } else {
      intent = AddContactsActivity.createIntent(this, "notification");
    }
    startActivity(intent);
    finish();
  }

  private void openChat(AppNotification category) {
    String action = category.action;
    String contactId = null;
    // For send failures, postId itself holds the contact id. Otherwise the chat message with that
    // id is looked up and its contextId is used.
    if (TextUtils.equals(action, "send_failed") ||
        TextUtils.equals(action, "sms_delivery_fail")) {
      contactId = category.postId;
    } else {
      ChatMessage message = ChatMessageRepository.getInstance().findById(category.postId);
      if (message != null) {
        contactId = message.contextId;
      }
    }
    // If no contact id is found, the activity logs the lost message and stays open.
    if (contactId == null) {
      Logger.getInstance().error("NoteActivity", "ChatMessage lost, postId(%s)", category.postId);
    } else {
      // The contact id is treated as a phone number. If a matching address-book contact exists,
      // the id is swapped for that contact's app id; otherwise the raw value is passed to the
      // chat.
      AddressBookContact contact =
        ContactStore.getAddressBookContactByPhoneNumber(contactId).toBlocking().first();
      if (contact != null) {
        contactId = contact.getAppId();
      }
      Intent intent = new Intent(this, ChatActivity.class);
      intent.setAction(ChatActions.ACTION_OPEN_CHAT);
      intent.putExtra("contactId", contactId);
      startActivity(intent);
      finish();
    }
  }

  public static class NoteAdapter extends BaseNoteAdapter<NoteItem> {

    @Override protected int getItemType(int position) {
      // Each row's view type comes from its NoteItem.
      return getItem(position).getViewType();
    }
  }
}
