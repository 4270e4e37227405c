/*
 * Runs the poll-authoring screen, which holds a question and a list of options. The question lives
 * in a PollOptionsHelper bound to the layout, and the options are WebFile items shown in a
 * horizontal RecyclerView through a WebFileAdapter. On recreation, state is rebuilt from the saved
 * bundle; otherwise it comes from the hosting activity's ContentDraft, which collectDraft later
 * fills and returns. After the first layout an ImagePickerFragment is placed in the image_picker
 * container with a copy of the options, and the add, remove, show and hide methods let other code
 * edit the list and open or close that sheet. Each edit path shown here calls
 * invalidateOptionsMenu so the Next item's enabled state is recomputed.
 */
package co.s12e.one.v2.features.ContentCreation;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.databinding.FragmentCreatePollBinding;
import co.s12e.one.common.ScreenName;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.AnalyticsEvents;
import co.s12e.one.v2.dialogs.TextInputDialog;
import co.s12e.one.v2.features.ImagePicker.ImagePickerFragment;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.model.WebFile;
import co.s12e.one.v2.widgets.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreatePollFragment extends CreateContentBaseFragment implements ContentDraftProvider, PollOptionsHelper.PollOptionsListener {

    /**
     * Null selects the "main" analytics source in onResume; it is restored from the bundle or
     * taken from the "contextId" argument.
     */
    protected String          contextId;
    /**
     * Initial option list built in onCreate and handed to the adapter in setupRecycler; saving
     * state and collectDraft read the adapter's items instead of this field.
     */
    protected ArrayList<WebFile> options;
    private   PollOptionsHelper        pollQuestion;
    private   WebFileAdapter           optionsAdapter;
    private   FragmentCreatePollBinding binding;
    /**
     * Only ever set to true here, so the question-input analytics event is sent at most once per
     * fragment instance.
     */
    private   boolean                  hasTrackedInput;

    /**
     * onCreate reads only "contextId" from these arguments; the draft itself is taken from the
     * hosting activity through getContentDraft.
     */
    public static CreatePollFragment newInstance(String contextId, ContentDraft draft) {
        CreatePollFragment fragment = new CreatePollFragment();
        Bundle bundle = new Bundle();
        bundle.putString("contextId", contextId);
        bundle.putString("content", draft.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pollQuestion = new PollOptionsHelper(this);
        options = new ArrayList<>();
        // The host activity must implement ContentDraftProvider, otherwise the cast in
        // getContentDraft throws.
        draft = getContentDraft();
        // Saved state takes priority over arguments; the keys match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("question")) {
                pollQuestion.setQuestion(savedInstanceState.getString("question"));
            }
            if (savedInstanceState.containsKey("options")) {
                // Unchecked cast of the list that onSaveInstanceState stored from the adapter.
                for (WebFile option : (ArrayList<WebFile>) savedInstanceState.getSerializable("options")) {
                    options.add(option);
                }
            }
            if (savedInstanceState.containsKey("context_id")) {
                contextId = savedInstanceState.getString("context_id");
            }
        } else if (getArguments() != null) {
            pollQuestion.setQuestion(draft.pollData.question);
            for (ContentDraft.PollOptionData option : draft.pollData.options) {
                WebFile webfile = new WebFile();
                if (option.type == Content.PollOptionType.IMAGE) {
                    webfile.setSource(option.image.getSource());
                    webfile.setOrigin(option.image.getOrigin());
                } else if (option.type == Content.PollOptionType.TEXT) {
                    webfile.setName(option.text);
                }
                options.add(webfile);
            }
            contextId = getArguments().getString("contextId");
            // Appended only on a fresh start; a restored list already holds whatever the adapter
            // had when it was saved.
            options.add(new WebFile()); // blank placeholder option
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.p12_title);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_create_poll, container, false);
        binding.setHelper(pollQuestion);
        setupRecycler(binding.optionsRecycler, Content.Type.POLL);
        // Runs on the first layout only, because it removes itself; otherwise each relayout would
        // replace the picker. The root's bottom coordinate is passed as the picker's height, and
        // the options are copied so the picker gets its own list.
        binding.getRoot().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ArrayList<WebFile> items = new ArrayList<>(options);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.image_picker,
                        ImagePickerFragment.newInstance(bottom, Content.Type.POLL, items)).commit();
                binding.getRoot().removeOnLayoutChangeListener(this);
            }
        });
        // With no question yet, the user is prompted at once, prefilled with the default question
        // text.
        if (pollQuestion.getQuestion() == null || pollQuestion.getQuestion().length() <= 0) {
            showQuestionDialog(getString(R.string.p12_question_default), true);
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> analyticsEvent = new HashMap<>();
        App.getInstance().setCurrentScreen(ScreenName.CREATE_POLL);
        String source;
        // Source priority: the mfs setting first, then a null contextId means "main", and anything
        // else is "chat_thread".
        if (AppSettings.getInstance().isMfsEnabled()) {
            source = "mfs";
        } else if (contextId == null) {
            source = "main";
        } else {
            source = "chat_thread";
        }
        analyticsEvent.put("create_poll_source", source);
        Analytics.getInstance().track("create_poll", analyticsEvent, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saves the adapter's current items, so options added or removed since onCreate
            // survive recreation.
            ArrayList<WebFile> items = optionsAdapter.getItems();
            outState.putString("question", pollQuestion.getQuestion());
            outState.putSerializable("options", items);
            outState.putString("context_id", contextId);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.next).setVisible(true);
        // Next is enabled only with a non-empty question and at least one adapter item; the null
        // checks cover a menu built before the helper or adapter exist.
        menu.findItem(R.id.next).setEnabled(
                (pollQuestion != null && pollQuestion.getQuestion() != null && pollQuestion.getQuestion().length() > 0) &&
                        (optionsAdapter != null && optionsAdapter.getItemCount() > 0));
    }

    @Override
    public void editQuestion() {
        // Unlike showQuestionDialog, any entered text, including an empty string, replaces the
        // question here.
        TextInputDialog.show(getActivity(), R.string.p12_hint_question, pollQuestion.getQuestion(), new TextInputDialog.OnTextEnteredListener() {
            @Override
            public void onTextEntered(String text) {
                pollQuestion.setQuestion(text);
                getActivity().invalidateOptionsMenu();
            }
        });
    }

    @Override
    public ContentDraft getContentDraft() {
        return ((ContentDraftProvider) getActivity()).getContentDraft();
    }

    /**
     * The adapter receives this fragment, the base class's eventBus, the recycler, the options
     * list and the content type; the layout runs horizontally with spacing from margin_t1.
     */
    private void setupRecycler(RecyclerView recycler, Content.Type type) {
        final int spacing = getResources().getDimensionPixelSize(R.dimen.margin_t1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        optionsAdapter = new WebFileAdapter(this, eventBus, recycler, options, type);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(optionsAdapter);
        recycler.addItemDecoration(new GridSpacingDecoration(spacing));
    }

    /**
     * show poll question dialog
     */
    private void showQuestionDialog(final String question, final boolean finish) {
        final TextInputDialog.OnTextEnteredListener listener = new TextInputDialog.OnTextEnteredListener() {
            @Override
            public void onTextEntered(final String text) {
                // Empty input keeps the previous question and shows a toast; in both cases the
                // menu is refreshed and the OK event is tracked.
                if (text.length() == 0) {
                    showLongToast(R.string.p12_invalid_input);
                } else {
                    pollQuestion.setQuestion(text);
                }
                getActivity().invalidateOptionsMenu();
                Analytics.getInstance().track("create_poll.question_dialog.ok", null, true);
            }
        };
        // The watcher goes on whatever TextInputDialog.show returns and reports only the first
        // edit, guarded by hasTrackedInput.
        TextInputDialog.show(getActivity(), R.string.p12_hint_question, question, listener).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!hasTrackedInput) {
                    hasTrackedInput = true;
                    Analytics.getInstance().track("create_poll.question_dialog.input", null, true);
                }
            }
        });
    }

    /**
     * Changes go through the adapter, which owns the displayed list, then the menu is refreshed
     * for the Next check.
     */
    public void addOption(WebFile option) {
        optionsAdapter.addItem(option);
        getActivity().invalidateOptionsMenu();
    }

    public void removeOption(WebFile option) {
        optionsAdapter.removeItem(option);
        getActivity().invalidateOptionsMenu();
    }

    public void showImagePicker() {
        // Does nothing unless the container currently holds an ImagePickerFragment, for example
        // before the first-layout commit has run.
        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.image_picker);
        if (f instanceof ImagePickerFragment)
            ((ImagePickerFragment) f).expandSheet();
    }

    public void hideImagePicker() {
        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.image_picker);
        if (f instanceof ImagePickerFragment)
            ((ImagePickerFragment) f).collapseSheet();
    }

    /**
     * Converts the adapter's items, in order, into poll option data and writes them with the
     * question into the activity's draft, mutating and returning that same object.
     */
    @Override
    public ContentDraft collectDraft() {
        List<ContentDraft.PollOptionData> options = new ArrayList<>();
        String question = pollQuestion.getQuestion();
        List<WebFile> imgs = optionsAdapter.getItems();
        for (int i = 0; i < imgs.size(); i++) {
            WebFile item = imgs.get(i);
            ContentDraft.PollOptionData option = new ContentDraft.PollOptionData();
            // An item becomes IMAGE when it has a thumbnail or source, or when its name is empty;
            // for example, an item named "Yes" with no source at index 1 becomes TEXT coloured
            // from pollOptionColors[1].
            if (item.getThumbnailOrSource() != null || item.getName().length() <= 0) {
                option.type = Content.PollOptionType.IMAGE;
                option.image = item;
            } else {
                // Index i must lie within pollOptionColors. Integer.toHexString of an opaque ARGB
                // int gives eight digits, so 0xFF2196F3 becomes "#ff2196f3".
                String color = "#" + Integer.toHexString(getResources().getColor(AnalyticsEvents.pollOptionColors[i]));
                option.type = Content.PollOptionType.TEXT;
                option.text = item.getName();
                option.color = color;
            }
            options.add(option);
        }

        draft.pollData.question = question;
        draft.pollData.options = options;
        return draft;
    }

}
