/*
 * Hosts an MFSFragment for editing who receives an existing piece of content. onCreate reads the
 * content type and id from intent extras, inflates a toolbar layout and puts the fragment in the
 * container. While resumed, the activity is registered through c_2.a(), and its onEvent methods
 * react to tutorial, add-contacts and edit-progress events; results from child activities are
 * routed by request code. Back first tries to leave the fragment's search mode and finishes with a
 * cancel result only when there was none.
 */
package co.s12e.one.v2.features.EditContentRecipients;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.events.AddContactsEvent;
import co.s12e.one.events.PostContentEditEvent;
import co.s12e.one.common.ScreenName;
import co.s12e.one.logging.Logger;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.tutorial.event.MFSSuggestionTutorialHideEvent;
import co.s12e.one.tutorial.event.MFSSuggestionTutorialShowEvent;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;
import co.s12e.one.v2.features.ChatCreation.TutorialCreateChatActivity;
import co.s12e.one.v2.features.ContentCreation.ContentDraftProvider;
import co.s12e.one.v2.features.MFS.MFSFragment;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.view.activity.BaseActivity;

import com.f.a.a.k;

import de.greenrobot.event.c_2;

import java.util.HashMap;
import java.util.List;

public class EditContentRecipientsActivity extends BaseActivity implements ContentDraftProvider {

	protected String contentId;
	protected Content.Type contentType = Content.Type.UNKNOWN;
	private k tutorialHost;

	/**
	 * Using replace rather than add means a repeated call swaps the fragment instead of stacking a
	 * second one in the container.
	 */
	protected void showMfsFragment() {
		MFSFragment fragment = MFSFragment.newInstance(getContentTypeName(), getIntent().getBooleanExtra(
				"InAppContactsOnly", false), isEditingRecipients(), contentId == null ? null : contentId);

		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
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

		// The bundle is ignored and the extras are read again; this must come before
		// showMfsFragment so contentType and contentId are set when the fragment is built.
		restoreState(savedInstanceState);

		// The overridden setContentView below also finds and initializes the toolbar.
		setContentView(R.layout.activity_fragment_container_toolbar);

		showMfsFragment();

		showHomeUp();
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
		}

		return handled;
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		readIntentExtras();
	}

	private void restoreState(Bundle savedInstanceState) {
		readIntentExtras();
	}

	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		// A missing extra leaves the field as it was, so contentType stays UNKNOWN and contentId
		// stays null.
		if (extras != null) {
			if (extras.containsKey("ContentViewType")) {
				contentType = Content.Type.fromInt(extras.getInt("ContentViewType"));
			}

			if (extras.containsKey("ContentID")) {
				contentId = extras.getString("ContentID");
			}
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		initToolbar(toolbar);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// a(this) is called only when b(this) is false; onPause calls c(this), so the pair
		// brackets the resumed period.
		if (!c_2.a().b(this)) {
			c_2.a().a(this);
		}

		App.getInstance().setCurrentScreen(ScreenName.MFS);
		AppSettings.getInstance().markMfsShown();
	}

	@Override
	protected void onPause() {
		super.onPause();

		c_2.a().c(this);

		// Clears the screen name set in onResume.
		App.getInstance().setCurrentScreen((ScreenName) null);
	}

	protected String getContentTypeName() {
		return contentType.stringValue();
	}

	/**
	 * Always true here, and passed both to MFSFragment and to the mfs.back analytics flag; being
	 * public and non-final, a subclass can override it.
	 */
	public boolean isEditingRecipients() {
		return true;
	}

	public void onEvent(MFSSuggestionTutorialHideEvent event) {

		TutorialCreateChatActivity.dismissShowcase(getVideoPlayer());
	}

	public void onEvent(MFSSuggestionTutorialShowEvent event) {

		TutorialCreateChatActivity.showSuggestionHint(event, this);
	}

	public void onEvent(AddContactsEvent event) {
		// 4092: request code for adding contacts
		startActivityForResult(new Intent(this, AddContactsActivity.class), 4092);

		AppSettings.getInstance().markAddContactsOpened();
	}

    /**
     * The work is wrapped in runOnUiThread so the dialog, toast and finish run on the UI thread
     * whichever thread delivers the event. Name 0 dismisses the dialog, shows success and closes
     * the screen; -1 dismisses it and shows a network error while staying open; -2 shows the
     * updating dialog; any other value is only logged. The log line runs right away, possibly
     * before the Runnable.
     */
    public void onEvent(final PostContentEditEvent event){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(event.getName() == 0) {
                    dismissProgressDialog();
                    Toast.makeText(EditContentRecipientsActivity.this, R.string.t_feed_edit_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else if(event.getName() == -1) {
                    dismissProgressDialog();
                    Toast.makeText(EditContentRecipientsActivity.this, R.string.t_bad_network, Toast.LENGTH_LONG).show();
                } else if (event.getName() == -2) {
                    showProgressDialog(R.string.t_updating);
                }
            }
        });

        Logger.getInstance().log("EditContentRecipientsActivity", "PostContentEditEvent name: " + event.getName());
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 4092 only logs; 4090 falls through into the empty default, and every other code is
		// ignored.
		switch (requestCode) {
		case 4092:
			onAddContactsResult(resultCode, data);
			break;
			case 4090:
				finishWithResult(resultCode, data);
			default:

		}

	}

	protected void onAddContactsResult(int resultCode, Intent data) {
		Logger.getInstance().log("FTUE.mfs.placeholder", "AddContactActivity finished.");

	}

	protected void finishWithResult(int resultCode, Intent data) {
		// Any result other than RESULT_OK leaves this activity open.
		if (RESULT_OK == resultCode) {
			setResult(RESULT_OK, data);
			finish();
		}
	}


	@Override
	public void onBackPressed() {

		// A visible tooltip is handled first, whether or not the press then goes on to close the
		// screen.
		if (tooltip != null && tooltip.isShown()) {
			it.sephiroth.android.library.tooltip.b_2.a(this);
		}

		boolean exitedSearchMode = false;

		// Only the last fragment in the manager's list is checked; if it is an MFSFragment whose
		// exitSearchMode returns true, the press is spent on leaving search and tracked as
		// mfs.search.back.
		List<Fragment> fgList = getSupportFragmentManager().getFragments();
		if (fgList.size() > 0) {
			Fragment mfsFragment = fgList.get(fgList.size() - 1);
			if (mfsFragment instanceof MFSFragment) {
				MFSFragment mfsFg = (MFSFragment) mfsFragment;
				exitedSearchMode = mfsFg.exitSearchMode();
				if (exitedSearchMode) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("is_tutorial", mfsFg.isTutorialActive() ? "1" : "0");
					Analytics.getInstance().track("mfs.search.back", params, true);
				}
			}
		}

        if(!exitedSearchMode){

            // The restore_mfs extra travels back with RESULT_CANCELED to the caller's
            // onActivityResult.
            Intent data = new Intent();
            data.putExtra("restore_mfs", true);

            setResult(RESULT_CANCELED, data);
            finish();

			{
				// This tracking still runs after finish(), since finish() only schedules the close
				// and does not return from the method.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
				params.put("is_edit_recipient", Analytics.toFlag(isEditingRecipients()));
				Analytics.getInstance().track("mfs.back", params, true);
			}
		}
    }

	@Override
	public ContentDraft getContentDraft() {
		// Always null, so callers using this as a ContentDraftProvider get no draft from this
		// screen.
		return null;
	}
}
