/*
 * Hosts the MFSFragment used to start a chat and turns its bus events into child screens. Those
 * screens are opened with startActivityForResult, and onActivityResult routes their request codes
 * back here. The bus is registered in onResume and dropped in onPause, so the handlers run only
 * while this screen is in front. Text from a canceled input screen is kept in cachedText and
 * resent on the next suggestion launch, while a confirmed input result is forwarded to the caller.
 * On back, the fragment may first leave search mode; otherwise the screen finishes with a
 * restore_mfs flag.
 */
package co.s12e.one.v2.features.ChatCreation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import co.s12e.one.R;
import co.s12e.one.AppSettings;
import co.s12e.one.activities.chat.ChatConstants;
import co.s12e.one.common.ScreenName;
import co.s12e.one.events.AddContactsEvent;
import co.s12e.one.events.ChatSuggestionEvent;
import co.s12e.one.logging.Logger;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.AddContacts.AddContactsActivity;
import co.s12e.one.v2.features.ContentCreation.ContentDraftProvider;
import co.s12e.one.v2.features.MFS.MFSFragment;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.view.activity.BaseActivity;

import java.util.HashMap;
import java.util.List;

public class CreateChatActivity extends BaseActivity implements ContentDraftProvider {

    /**
     * Draft text handed back by a canceled input screen. It is null until then and is sent again
     * as cachedBatchChatText on the next launch, so the text survives the round trip.
     */
    private String cachedText;

    /**
     * Returns the tutorial subclass, not this class, so a launch through it gets the same flow
     * plus the hint handlers of TutorialCreateChatActivity.
     */
    public static Class<?> getTutorialActivityClass() {
        return TutorialCreateChatActivity.class;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledAction = true;
        switch (item.getItemId()) {
            // The toolbar up arrow takes the same path as the back key, including the tutorial and
            // search-mode checks in onBackPressed.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handledAction = super.onOptionsItemSelected(item);
                break;
        }
        return handledAction;
    }

    protected void showMfsFragment() {
        // The source string comes from getMfsSource, which subclasses may override. Using replace
        // leaves a single fragment in the container.
        MFSFragment mfsFragment = MFSFragment.newInstance(this.getMfsSource(), false, false, null);
        this.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, mfsFragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.menu_create_content, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fragment_container_toolbar);
        setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        this.showMfsFragment();
        this.showHomeUp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guarded so register is never called while already registered; since onPause always
        // unregisters, each resume registers again.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        presenter.setCurrentScreen(ScreenName.MFS);
        // A session starts on every resume and is ended whenever an event handler launches a child
        // screen, so coming back starts a new one.
        AppSettings.getInstance().startMfsSession();
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventBus.unregister(this);
        presenter.setCurrentScreen(null);
    }

    protected String getMfsSource() {
        return "chat";
    }

    @Override
    public ContentDraft getContentDraft() {
        return null;
    }

    public void onEvent(AddContactsEvent event) {
        Intent intent = new Intent(this, AddContactsActivity.class);
        // Request code 4092 brings this screen's result back to onAddContactsResult through
        // onActivityResult.
        this.startActivityForResult(intent, 4092);
        AppSettings.getInstance().endMfsSession();
    }

    public void onEvent(ChatSuggestionEvent event) {
        String targets[] = event.targets;
        String outAppTargets[] = event.outAppTargets;
        int selectionIndex = event.selection;
        Bundle extras = new Bundle();
        extras.putString("cachedBatchChatText", this.cachedText);
        extras.putStringArray("targets", targets);
        extras.putStringArray("outAppTargets", outAppTargets);
        extras.putInt("selectionFromSuggestion", selectionIndex);
        extras.putBoolean("suggestion_visible_yet", event.suggestionVisible);

        // The target is whatever InputChatActivity.getTutorialActivityClass returns; its result
        // returns under request code 4091 to onInputChatResult.
        Intent intent = new Intent(this, InputChatActivity.getTutorialActivityClass());
        intent.setAction(ChatConstants.ACTION_INPUT_CHAT);
        intent.putExtras(extras);
        this.startActivityForResult(intent, 4091);
        AppSettings.getInstance().endMfsSession();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4091:
                this.onInputChatResult(resultCode, data);
                break;
            case 4092:
                this.onAddContactsResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Only logs; the add-contacts result code and data are ignored.
     */
    protected void onAddContactsResult(int resultCode, Intent data) {
        Logger.getInstance().info("FTUE.mfs.placeholder", "AddContactActivity finished.");
    }

    protected void onInputChatResult(int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, and the input screen's data is forwarded unchanged to whoever
        // started this screen. A cancel (0) carrying cachedBatchChatText updates cachedText; every
        // other case leaves it as it was.
        if (-1 == resultCode) {
            // pass the result to former activity
            this.setResult(-1, data);
            this.finish();
        } else if (resultCode == 0 && data != null && data.hasExtra("cachedBatchChatText")) {
            this.cachedText = data.getExtras().getString("cachedBatchChatText");
        }
    }

    @Override
    public void onBackPressed() {

        if(tooltip != null && tooltip.isShown()){
            it.sephiroth.android.library.tooltip.b_2.a(this);
        }

        // While the first-message wizard is enabled, back is swallowed: the screen neither leaves
        // search mode nor finishes.
        if (TutorialController.getInstance().getFirstMessageWizard().isEnabled()) {
            return;
        }

        boolean handled = false;
        List<Fragment> fragments = this.getSupportFragmentManager().getFragments();

        // Only the last fragment in the manager's list is checked. If it is an MFSFragment that
        // reports leaving search mode, back is consumed and only the search-back event is tracked.
        if (fragments.size() > 0) {
            Fragment f = fragments.get(fragments.size() - 1);
            if (f instanceof MFSFragment) {
                MFSFragment fragment = (MFSFragment) f;
                handled = fragment.exitSearchMode();
                if (handled) {
                    HashMap<String, String> aextras = new HashMap<>();
                    aextras.put("is_tutorial", fragment.isTutorialActive() ? "1" : "0");
                    Analytics.getInstance().track("mfs.search.back", aextras, true);
                }
            }
        }

        if(!handled){
            // pass the result to former activity
            Intent intent = new Intent();
            // Finishes as canceled but with restore_mfs set, so the caller still receives data
            // with the canceled result.
            intent.putExtra("restore_mfs", true);
            this.setResult(Activity.RESULT_CANCELED, intent);
            this.finish();

            HashMap<String, String> extras = new HashMap<>();
            extras.put("is_tutorial", TutorialController.getInstance().getFirstMessageWizard().isEnabled() ? "1" : "0");
            extras.put("is_edit_recipient", Analytics.toFlag(false));
            Analytics.getInstance().track("mfs.back", extras, true);
        }
    }
}
