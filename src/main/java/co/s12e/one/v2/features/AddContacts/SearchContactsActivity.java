/*
 * Lets the user look up a contact through a search field in the action bar, optionally starting
 * with a query passed in the intent. onCreate binds a SearchContactsViewModel and reads any
 * search.query extra. onCreateOptionsMenu then builds the SearchView and, when a query was passed,
 * submits it 200 ms later. A submitted query or a picked address-book invitation calls
 * viewModel.search and shows a progress dialog. The SearchResultEvent, received on eventBus3
 * between onStart and onStop, dismisses the dialog and hands the outcome to the view model.
 */
package co.s12e.one.v2.features.AddContacts;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import javax.inject.Inject;

import co.s12e.one.R;
import co.s12e.one.databinding.SearchContactsBinding;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.ConnectivityUtils;
import co.s12e.one.v2.model.AddressBookInvitation;
import co.s12e.one.v2.view.activity.BaseActivity;
import de.greenrobot.event.EventBus;

public class SearchContactsActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        AddressBookInvitationPicker.AddressBookInvitationPickerListener {

    private SearchContactsViewModel viewModel;
    private SearchView searchView;
    /**
     * Set only from the intent extra; it stays null when none was passed.
     */
    private String query;

    @Inject
    Analytics analytics;

    @Inject
    EventBus eventBus3;

    private SearchContactsBinding binding;

    public static Intent createIntent(Context context) {
        return new Intent(context, SearchContactsActivity.class);
    }

    public static Intent createIntentWithQuery(Context context, String query) {
        Intent intent = new Intent(context, SearchContactsActivity.class);
        intent.putExtra("search.query", query);
        return intent;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
        binding = DataBindingUtil.setContentView(this, R.layout.search_contacts_activity);
        viewModel = new SearchContactsViewModel();
        // The view model is created here with new, so it is injected separately from the activity.
        getComponent().inject(viewModel);
        binding.setViewModel(viewModel);

        parseQueryFromIntent();
    }

    private void parseQueryFromIntent() {
        if (hasQueryExtra()) {
            query = getIntent().getStringExtra("search.query");
        }
    }

    /**
     * setQuery with submit true goes through onQueryTextSubmit, so the passed query is searched as
     * if typed.
     */
    private void submitQueryDelayed() {
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchView.setQuery(query, true);
            }
        }, 200);
    }

    /**
     * Checks only for the key, so an extra holding null still counts as a query.
     */
    private boolean hasQueryExtra() {
        return getIntent() != null && getIntent().hasExtra("search.query");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; this call only installs the search view.
        setupSearchView();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        eventBus3.register(this);
    }

    @Override
    public void onStop() {
        eventBus3.unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        boolean result = false;
        // Focus is cleared before the text is checked. An empty query returns false and starts
        // nothing; when offline, only a toast shows, yet the submit still counts as handled.
        searchView.clearFocus();

        if (!TextUtils.isEmpty(s)) {
            if (ConnectivityUtils.isOnline()) {
                viewModel.search(s);
                showProgressDialog(R.string.t_searching);
            } else {
                Toast.makeText(this, R.string.t_service_error, Toast.LENGTH_SHORT).show();
            }

            result = true;
        }

        return result;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        return false;
    }

    @Override
    public void onInvitationSelected(AddressBookInvitation invitation) {
        // Searches by the picked invitation's phone number; unlike a typed query, connectivity is
        // not checked first.
        viewModel.search(invitation.phoneNumber);
        showProgressDialog(R.string.t_searching);
    }

    /**
     * Runs on the main thread; every result, success or failure, first closes the progress dialog
     * that the search opened.
     */
    public void onEventMainThread(SearchResultEvent event) {
        dismissProgressDialog();

        if (event.succeeded) {
            viewModel.onSearchSucceeded(this, event.query, event.result);
        } else {
            viewModel.onSearchFailed(this, event.query, event.result);
        }
    }

    private void setupSearchView() {
        final ActionBar actionBar = getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        searchView = new SearchView(this);
        searchView.setQueryHint(getString(R.string.t_search_hint));
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        // A negative left padding of 48 dp converted to pixels; for example, density 2 gives -96
        // px.
        searchView.setPadding((int) (-48 * getResources().getDisplayMetrics().density), 0, 0, 0);
        searchView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    // Prevent keyboard showup when query exists
                    if (!hasQueryExtra()) {
                        InputMethodManager inputMgr = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMgr.showSoftInput(view.findFocus(), 0);
                    }
                }
            }
        });
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.text_white_primary));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.text_white_hints));
        actionBar.setCustomView(searchView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        searchView.setOnQueryTextListener(this);
        searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_ACTION_SEARCH);

        // Close search btn extract
        View closeBtn = searchView.findViewById(R.id.search_close_btn);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Replaces the close button's own handler: it empties the query and records
                    // the clear event.
                    searchView.setQuery("", true);
                    analytics.track("add_contacts.search_input.search.clear_search", null, true);
                }
            });
        }

        // 展开一次 searchView，以避免出现激活动画
        searchView.onActionViewExpanded();
        searchView.setIconified(false);

        // Only a query from the intent triggers the delayed submit; otherwise the field waits for
        // input.
        if (hasQueryExtra()) {
            submitQueryDelayed();
        }
    }
}
