/*
 * Contact selection is kept as a set of id strings, and the list's check marks are rebuilt from
 * that set whenever the shown rows change. onCreate fills the set from saved state or from
 * preselect. onCreateView builds the views in code and starts loadContacts, which reads contacts
 * off the main thread and, when editing, merges the content's recipients. applyFilter then narrows
 * contacts into shown by the search text and re-syncs the checks. confirm splits the set into
 * in-app and address-book ids for the draft and the event, and the location screen's result only
 * adds ids to the set.
 */
package co.s12e.one.v2.features.MFS;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.events.ChatSuggestionEvent;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.tutorial.event.MFSFilterTutorialHideEvent;
import co.s12e.one.tutorial.event.MFSFilterTutorialShowEvent;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.ContentCreation.ContentDraftProvider;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.AppContact;
import co.s12e.one.v2.model.Contact;
import co.s12e.one.v2.model.User;
import co.s12e.one.v2.features.MFS.LocationTargeting.LocationTargetingActivity;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.model.ContentStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The recipient picker ("MFS"): the user's contacts (app friends, and address-book contacts unless
 * in-app only) with a search field; the user ticks recipients and confirms with the button. The
 * choice goes into the host's draft (when it composes one) and out as a ChatSuggestionEvent
 * (in-app ids, address-book ids) to the host. When editing an existing content, its recipients are
 * ticked first; a host opened with "restore_mfs" gets the selection MFSStateStore kept. Its
 * location filter chip ticks the friends inside a place picked on LocationTargetingActivity's map.
 */
public class MFSFragment extends Fragment {
    private static final String ARG_SOURCE = "source";
    private static final String ARG_IN_APP_ONLY = "in_app_only";
    private static final String ARG_EDITING = "editing";
    private static final String ARG_CONTENT_ID = "content_id";

    private String source;
    private boolean inAppOnly;
    private boolean editing;
    private String contentId;

    private final List<Contact> contacts = new ArrayList<>();
    private final List<Contact> shown = new ArrayList<>();
    /**
     * Insertion order is kept and duplicates are dropped, so an id ticked from several sources
     * counts once, and confirm lists ids in the order they were ticked.
     */
    private final Set<String> selected = new LinkedHashSet<>();

    /**
     * Request code matched in onActivityResult to recognise the map screen's answer.
     */
    private static final int REQUEST_LOCATION = 4093;

    private EditText searchInput;
    private MFSFilterBtn locationFilter;
    private ListView list;
    private TextView emptyText;
    private Button okButton;
    private ArrayAdapter<Contact> adapter;
    /**
     * True while the search field holds any text, spaces included; exitSearchMode reads it to
     * decide whether a back press only clears the search.
     */
    private boolean searchMode;

    public static MFSFragment newInstance(String source, boolean inAppOnly, boolean editing, String contentId) {
        MFSFragment fragment = new MFSFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SOURCE, source);
        args.putBoolean(ARG_IN_APP_ONLY, inAppOnly);
        args.putBoolean(ARG_EDITING, editing);
        args.putString(ARG_CONTENT_ID, contentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments an empty Bundle gives a null source and contentId and false flags, so
        // no content is loaded for editing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        source = args.getString(ARG_SOURCE);
        inAppOnly = args.getBoolean(ARG_IN_APP_ONLY);
        editing = args.getBoolean(ARG_EDITING);
        contentId = args.getString(ARG_CONTENT_ID);
        // After a recreation the saved ids are used alone and preselect is skipped, so draft
        // recipients the user unticked are not ticked again.
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("selected") != null) {
            selected.addAll(savedInstanceState.getStringArrayList("selected"));
        } else {
            preselect();
        }
    }

    /** Ticks the draft's recipients, or those MFSStateStore kept for a restoring host. */
    private void preselect() {
        Activity activity = getActivity();
        // The restore flag is read from the host's intent; restored ids go in first and draft ids
        // are added on top, and the set absorbs overlaps.
        if (activity != null && activity.getIntent().getBooleanExtra("restore_mfs", false)) {
            MFSStateStore.MFSState state = MFSStateStore.getInstance().restoreState();
            if (state != null && state.selectedContacts != null) {
                for (Object contact : state.selectedContacts) {
                    String id = idOf(contact);
                    if (id != null) {
                        selected.add(id);
                    }
                }
            }
        }
        if (activity instanceof ContentDraftProvider) {
            ContentDraft draft = ((ContentDraftProvider) activity).getContentDraft();
            if (draft != null) {
                selected.addAll(draft.appContactIds);
                selected.addAll(draft.addressBookContactIds);
            }
        }
    }

    /**
     * MFSStateStore keeps plain objects, so several kinds are accepted; an unknown kind gives null
     * and is skipped by the caller.
     */
    private static String idOf(Object contact) {
        if (contact instanceof Contact) {
            return ((Contact) contact).id;
        } else if (contact instanceof AppContact) {
            return ((AppContact) contact).getAppId();
        } else if (contact instanceof AddressBookContact) {
            return ((AddressBookContact) contact).getAppId();
        } else if (contact instanceof String) {
            return (String) contact;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.mfs_title);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        searchInput = new EditText(getActivity());
        searchInput.setId(R.id.mfs_search);
        searchInput.setHint(R.string.mfs_search_hint);
        searchInput.setSingleLine(true);
        root.addView(searchInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        locationFilter = (MFSFilterBtn) inflater.inflate(R.layout.mfs_location_filter, root, false);
        locationFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationFilter.onTap();
            }
        });
        locationFilter.setFilterBtnListener(new MFSFilterBtn.FilterBtnListener() {
            @Override
            public void onDefaultTap() {
                EventBus.getDefault().post(new MFSFilterTutorialHideEvent());
                openLocationTargeting();
            }

            @Override
            public void onActiveTap() {
                EventBus.getDefault().post(new MFSFilterTutorialHideEvent());
                locationFilter.setFilterText(null);
            }
        });
        root.addView(locationFilter);

        emptyText = new TextView(getActivity());
        emptyText.setText(R.string.mfs_no_contacts);
        emptyText.setPadding(32, 32, 32, 32);
        emptyText.setVisibility(View.GONE);
        root.addView(emptyText);

        list = new ListView(getActivity());
        list.setId(R.id.mfs_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        okButton = new Button(getActivity());
        okButton.setId(R.id.ok_button);
        okButton.setText(R.string.mfs_next);
        root.addView(okButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The adapter wraps the shown list itself, so applyFilter refills shown and only needs
        // notifyDataSetChanged to redraw.
        adapter = new ArrayAdapter<Contact>(getActivity(), android.R.layout.simple_list_item_multiple_choice, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Contact contact = getItem(position);
                ((TextView) view).setText(nameOf(contact) + (contact.isOutAppContact() ? "  \u260E" : ""));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact contact = shown.get(position);
                // Toggle: remove returns false when the id was not ticked, and only then is it
                // added.
                if (!selected.remove(contact.id)) {
                    selected.add(contact.id);
                }
                // The row's check is set from the set rather than trusted from the list, so the
                // screen always matches what confirm will send.
                if (view instanceof CheckedTextView) {
                    ((CheckedTextView) view).setChecked(selected.contains(contact.id));
                }
                updateButton();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // applyFilter trims the text, so spaces alone show every contact yet still count
                // as search mode.
                searchMode = s.length() > 0;
                applyFilter();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        // The button starts disabled unless preselect or saved state already ticked someone.
        updateButton();
        loadContacts();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppSettings.getInstance().startMfsSession();
        // the host registers on the bus in its own onResume, which runs before this one
        if (TutorialController.getInstance().getMFSFilterTutorial().isEnabled()) {
            EventBus.getDefault().post(new MFSFilterTutorialShowEvent(locationFilter));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as an ArrayList in tick order; onCreate reads it back under the same key.
        outState.putStringArrayList("selected", new ArrayList<>(selected));
    }

    private void loadContacts() {
        new AsyncTask<Void, Void, List<Contact>>() {
            // Ids of the edited content are gathered on the worker thread and merged in
            // onPostExecute, so the selected set is only changed on the main thread.
            private final List<String> preselected = new ArrayList<>();

            @Override
            protected List<Contact> doInBackground(Void... params) {
                List<Contact> found = new ArrayList<>();
                // A failure in either query keeps whatever was found before it; with no contacts
                // the empty message appears.
                try {
                    int filter = inAppOnly ? ContactStore.QUERY_FILTER_INAPP_ONLY : ContactStore.QUERY_FILTER_INAPP_AND_OUTAPP;
                    found.addAll(ContactStore.getContacts(filter).toBlocking().first());
                    if (editing && contentId != null) {
                        Content content = ContentStore.getContent(contentId).toBlocking().first();
                        if (content != null) {
                            preselected.addAll(content.getAppContactsIds());
                        }
                    }
                } catch (RuntimeException e) {
                    // no contacts stored yet
                }
                return found;
            }

            @Override
            protected void onPostExecute(List<Contact> found) {
                contacts.clear();
                contacts.addAll(found);
                selected.addAll(preselected);
                // Contacts and ticks are kept even when the fragment is no longer added; only the
                // view update, which needs the views, is skipped.
                if (isAdded()) {
                    applyFilter();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String nameOf(Contact contact) {
        String name = null;
        try {
            name = contact.getName();
        } catch (RuntimeException e) {
            // a contact with neither side: its id
        }
        // A missing or empty name falls back to the id, so filtering and display never get null.
        return TextUtils.isEmpty(name) ? contact.id : name;
    }

    private void applyFilter() {
        // Example: typing "  Ann " gives "ann", which matches "Joanna" and "ANNE" but not "Anya".
        String query = searchInput.getText().toString().trim().toLowerCase(Locale.getDefault());
        shown.clear();
        for (Contact contact : contacts) {
            if (query.isEmpty() || nameOf(contact).toLowerCase(Locale.getDefault()).contains(query)) {
                shown.add(contact);
            }
        }
        adapter.notifyDataSetChanged();
        // Positions refer to the newly filtered rows, so every check is set again; a ticked
        // contact hidden by the search stays in selected and is checked again when it reappears.
        for (int i = 0; i < shown.size(); i++) {
            list.setItemChecked(i, selected.contains(shown.get(i).id));
        }
        // Depends on all contacts, not on the filtered rows, so a search with no match shows an
        // empty list without the message.
        emptyText.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        updateButton();
    }

    private void updateButton() {
        if (okButton != null) {
            // Null before onCreateView has built the button.
            okButton.setEnabled(!selected.isEmpty());
        }
    }

    /** Hands the ticked recipients to the host's draft and to the host (ChatSuggestionEvent). */
    private void confirm() {
        // Nothing is written or sent with no recipient ticked.
        if (selected.isEmpty()) {
            return;
        }
        List<String> inApp = new ArrayList<>();
        List<String> outApp = new ArrayList<>();
        for (String id : selected) {
            // An id recognised as an address-book id or starting with the phone number prefix goes
            // to the address-book list; every other id is treated as an app contact.
            if (AddressBookContact.isAddressBookContactId(id) || id.startsWith(AddressBookContact.PHONE_NUMBER_PREFIX)) {
                outApp.add(id);
            } else {
                inApp.add(id);
            }
        }
        if (getActivity() instanceof ContentDraftProvider) {
            ContentDraft draft = ((ContentDraftProvider) getActivity()).getContentDraft();
            if (draft != null) {
                // The draft's recipient lists are replaced, not merged, so they match the ticks
                // exactly.
                draft.appContactIds = inApp;
                draft.addressBookContactIds = outApp;
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mfs_source", source == null ? "" : source);
        params.put("recipient_count", String.valueOf(selected.size()));
        // Counts all ticked ids, both in-app and address-book.
        Analytics.getInstance().track("mfs.next", params, true);
        EventBus.getDefault().post(new ChatSuggestionEvent(inApp.toArray(new String[0]), outApp.toArray(new String[0]),
                -1, false, 0, true));
    }

    /**
     * The location filter: the map screen gets the in-app friends with their last known places
     * and returns those inside the place the user picked, who get ticked. With no friend's place
     * known the filter is locked, and its teaser leads to adding contacts.
     */
    private void openLocationTargeting() {
        List<String> ids = new ArrayList<>();
        List<Double> coordinates = new ArrayList<>();
        for (Contact contact : contacts) {
            User user = contact.appContact != null ? contact.appContact.user : null;
            // Coordinates of exactly 0 and 0 are treated as unknown, like NaN; a friend at 0.0
            // latitude but 12.5 longitude is still sent.
            if (user != null && !Double.isNaN(user.latitude) && !Double.isNaN(user.longitude) && (user.latitude != 0 || user.longitude != 0)) {
                ids.add(contact.id);
                coordinates.add(user.latitude);
                coordinates.add(user.longitude);
            }
        }
        if (ids.isEmpty()) {
            new MFSFilterLockedDialogFragment().show(getFragmentManager(), "mfs_filter_locked");
            return;
        }
        // Flat pairs: ids[i] matches pairs[2i] as latitude and pairs[2i+1] as longitude, e.g. two
        // friends give four doubles.
        double[] pairs = new double[coordinates.size()];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = coordinates.get(i);
        }
        Intent intent = new Intent(getActivity(), LocationTargetingActivity.getTutorialClass());
        intent.putExtra("id", ids.toArray(new String[0]));
        intent.putExtra("coordinates", pairs);
        startActivityForResult(intent, REQUEST_LOCATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            String[] found = data.getStringArrayExtra("return_result");
            if (found != null) {
                // Friends inside the picked place are added to the existing ticks; nobody already
                // ticked is removed.
                selected.addAll(Arrays.asList(found));
            }
            // The chip shows the place name; tapping the active chip later clears only this text,
            // not the ticks it added.
            locationFilter.setFilterText(data.getStringExtra("return_result_name"));
            applyFilter();
        }
    }

    /** Leaves search mode (clears the search); false when it was not searching. */
    public boolean exitSearchMode() {
        // searchInput is null until onCreateView has run, so nothing can be cleared before then.
        if (!searchMode || searchInput == null) {
            return false;
        }
        // Clearing the text runs afterTextChanged, which refilters to every contact and also
        // resets searchMode.
        searchInput.setText("");
        searchMode = false;
        return true;
    }

    /** True while the first-message wizard waits for the user to pick a recipient here. */
    public boolean isTutorialActive() {
        return TutorialController.getInstance().getFirstMessageWizard().isStepSelectUser();
    }
}
