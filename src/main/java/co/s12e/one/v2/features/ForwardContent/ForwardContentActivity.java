/*
 * Hosts MFSFragment to pick recipients for forwarding an existing content item, then sends the
 * choice to the server as a ForwardContentRequest. The content id and view type come from launch
 * extras and are read again whenever setIntent replaces the intent. While resumed, the activity
 * listens on the default EventBus. A ChatSuggestionEvent with a content id queues the request,
 * returns the id as "return_result" with RESULT_OK and finishes; tutorial and add-contacts events
 * are handed on to other screens. Back first leaves the fragment's search mode, and otherwise
 * cancels with "restore_mfs" set.
 */
package co.s12e.one.v2.features.ForwardContent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.events.AddContactsEvent;
import co.s12e.one.events.ChatSuggestionEvent;
import co.s12e.one.common.ScreenName;
import co.s12e.one.data.AddressBookCache;
import co.s12e.one.data.FriendRequestRepository;
import co.s12e.one.logging.Logger;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.tutorial.event.MFSSuggestionTutorialHideEvent;
import co.s12e.one.tutorial.event.MFSSuggestionTutorialShowEvent;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;
import co.s12e.one.v2.features.ChatCreation.TutorialCreateChatActivity;
import co.s12e.one.v2.features.ContentCreation.ContentDraftProvider;
import co.s12e.one.v2.features.MFS.MFSFragment;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.AppContact;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.network.ForwardContentRequest;
import co.s12e.one.v2.view.activity.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForwardContentActivity extends BaseActivity implements ContentDraftProvider {

    protected String contentId;
    protected int contentViewType;

    public ForwardContentActivity() {
        // -1 marks the view type as unknown until a "ContentViewType" extra is read.
        contentViewType = -1;
    }

    /**
     * Passes the "forward" tag, the "InAppContactsOnly" extra (false when absent),
     * isRecipientEditable and contentId. Using replace keeps a single fragment in the container.
     */
    protected void showMfsFragment() {
        MFSFragment fragment = MFSFragment.newInstance(
                "forward",
                getIntent().getBooleanExtra("InAppContactsOnly", false),
                isRecipientEditable(),
                contentId == null ? null : contentId);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_create_content, menu);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be read before showMfsFragment, which hands contentId to the fragment.
        // The saved bundle is ignored, so the values always come from the intent.
        restoreIntentState(savedInstanceState);

        // The override below installs the toolbar, so this layout is expected to contain
        // R.id.toolbar.
        setContentView(R.layout.activity_fragment_container_toolbar);

        showMfsFragment();

        showHomeUp();

    }

    /**
     * Keeps contentId and contentViewType in step with a replaced intent; a key missing from the
     * new extras leaves the old value in place.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    private void restoreIntentState(Bundle savedInstanceState) {
        readIntentExtras();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        if (extras.containsKey("ContentViewType")) {
            contentViewType = extras.getInt("ContentViewType");
        }

        if (extras.containsKey("ContentID")) {
            contentId = extras.getString("ContentID");
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens only while resumed and is undone in onPause, so events reach this
        // screen only in the foreground; the check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        App.getInstance().setCurrentScreen(ScreenName.MFS);

        // Starts an MFS session on every resume; the add-contacts and chat-suggestion handlers end
        // it.
        AppSettings.getInstance().startMfsSession();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        App.getInstance().setCurrentScreen(null);
    }

    /**
     * EventBus finds these handlers by the method name onEvent and the parameter type, so renaming
     * them stops delivery.
     */
    public void onEvent(MFSSuggestionTutorialHideEvent event) {
        TutorialCreateChatActivity.dismissShowcase(videoPlayer);
    }

    public void onEvent(MFSSuggestionTutorialShowEvent event) {
        TutorialCreateChatActivity.showSuggestionHint(event, this);
    }

    /**
     * Opens contact adding under request code 4092 and ends the MFS session; onAddContactsResult
     * only logs the outcome.
     */
    public void onEvent(AddContactsEvent event) {
        Intent intent = new Intent(this, AddContactsActivity.class);
        startActivityForResult(intent, 4092);
        AppSettings.getInstance().endMfsSession();
    }

    public void onEvent(ChatSuggestionEvent event) {
        String[] inAppContacts = event.targets;
        String[] outAppContacts = event.outAppTargets;
        int selectedByHint = event.selection;

        // With a null contentId nothing is sent and the screen stays open; only the session is
        // ended.
        if (contentId != null) {
            Bundle args = new Bundle();
            args.putSerializable("post_key", contentId);
            args.putStringArray("targets", inAppContacts);
            args.putStringArray("out_app_targets", outAppContacts);
            args.putInt("selection_from_suggestion", selectedByHint);
            args.putBoolean("suggestion_visible_yet", event.suggestionVisible);
            if (getIntent().getExtras().getBoolean("restore_mfs")) {
                args.putBoolean("restore_expiration", true);
            }
            // The chosen targets are resolved to contacts and reduced to their app ids; a null
            // lookup adds no ids.
            List<AppContact> addedChips = FriendRequestRepository.getInstance().getAppContacts(inAppContacts);
            List<AddressBookContact> outAppContactsChips = AddressBookCache.getInstance().getContacts(outAppContacts);
            List<String> addedIds = new ArrayList<>();
            List<String> outAppIds = new ArrayList();
            if (addedChips != null) {
                for (AppContact contact : addedChips) {
                    addedIds.add(contact.getAppId());
                }
            }
            if (outAppContactsChips != null) {
                for (AddressBookContact contact : outAppContactsChips) {
                    outAppIds.add(contact.getAppId());
                }
            }
            // The request is queued rather than awaited, so the screen finishes before the server
            // answers.
            App.getInstance().getRequestQueue().enqueue(new ForwardContentRequest(contentId, addedIds, outAppIds));
            Intent intent = new Intent();
            intent.putExtra("return_result", contentId);
            setResult(RESULT_OK, intent);
            finish();
        }
        AppSettings.getInstance().endMfsSession();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only these two request codes are handled; other codes are ignored.
        switch (requestCode) {
            case 4092:
                onAddContactsResult(resultCode, data);
                break;
            case 4090:
                onForwardResult(resultCode, data);
                break;
        }
    }

    protected void onAddContactsResult(int requestCode, Intent data) {
        Logger.getInstance().info("FTUE.mfs.placeholder", "AddContactActivity finished.");
    }

    /**
     * The first argument holds the result code. Only RESULT_OK passes the data back and finishes.
     */
    protected void onForwardResult(int requestCode, Intent data) {
        if (Activity.RESULT_OK == requestCode) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        if (tooltip != null && tooltip.isShown()) {
            it.sephiroth.android.library.tooltip.b_2.a(this);
        }

        // Back is consumed when the topmost fragment is an MFSFragment and exitSearchMode reports
        // leaving search, which is logged as mfs.search.back. Otherwise the screen cancels with
        // "restore_mfs" true and logs mfs.back with the tutorial and recipient-editable flags.
        boolean searchExited = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments.size() > 0) {
            Fragment fragment = fragments.get(fragments.size() - 1);
            if (fragment instanceof MFSFragment) {
                MFSFragment mfsFragment = (MFSFragment) fragment;
                searchExited = mfsFragment.exitSearchMode();
                if (searchExited) {
                    HashMap extras = new HashMap();
                    extras.put("is_tutorial", mfsFragment.isTutorialActive() ? "1" : "0");
                    Analytics.getInstance().track("mfs.search.back", extras, true);
                }
            }
        }

        if (!searchExited) {
            Intent intent = new Intent();
            intent.putExtra("restore_mfs", true);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            HashMap args = new HashMap();
            args.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
            args.put("is_edit_recipient", Analytics.toFlag(this.isRecipientEditable()));
            Analytics.getInstance().track("mfs.back", args, true);
        }
    }

    /**
     * Always false here; the value reaches MFSFragment and the mfs.back event.
     */
    public boolean isRecipientEditable() {
        return false;
    }

    @Override
    public ContentDraft getContentDraft() {
        return null;
    }
}
