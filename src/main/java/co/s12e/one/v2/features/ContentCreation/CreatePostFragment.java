/*
 * Runs the image-post screen: the post text lives in a PostTextHelper bound to the layout, and the
 * attached images are WebFile items in a horizontal RecyclerView through a WebFileAdapter. State
 * is restored from the saved bundle or built from the hosting activity's ContentDraft. A
 * TextWatcher added in onResume and removed in onPause mirrors the edit text into the helper and
 * refreshes the menu. After the first layout an ImagePickerFragment sized to the picker container
 * is placed in image_picker, and collectDraft writes the text, adapter items and contextId back
 * into the activity's draft.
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
import co.s12e.one.databinding.FragmentCreatePostBinding;
import co.s12e.one.common.ScreenName;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.features.ImagePicker.ImagePickerFragment;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.model.WebFile;
import co.s12e.one.v2.view.activity.BaseFragment;
import co.s12e.one.v2.widgets.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreatePostFragment extends CreateContentBaseFragment implements ContentDraftProvider {

    protected  String                   contextId;
    protected  ArrayList<WebFile>       options;
    private    PostTextHelper           postText;
    private    WebFileAdapter           imagesAdapter;
    private    TextWatcher              textWatcher;
    private    FragmentCreatePostBinding binding;
    /**
     * Boxed so that "not set" is possible; onResume checks for null before reading it.
     */
    private    Boolean                   thirdParty;

    /**
     * No "third_party" entry is written here, so for instances created this way the getBoolean in
     * onCreate returns false.
     */
    public static CreatePostFragment newInstance(String contextId, ContentDraft draft) {
        CreatePostFragment fragment = new CreatePostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("contextId", contextId);
        bundle.putString("content", draft.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postText = new PostTextHelper();
        options = new ArrayList<>();
        draft = getContentDraft();
        // Saved state takes priority over arguments; the keys match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("text")) {
                postText.setText(savedInstanceState.getString("text"), true);
            }
            if (savedInstanceState.containsKey("images")) {
                for (WebFile image : (ArrayList<WebFile>) savedInstanceState.getSerializable("images")) {
                    options.add(image);
                }
            }
            if (savedInstanceState.containsKey("context_id")) {
                contextId = savedInstanceState.getString("context_id");
            }
            if (savedInstanceState.containsKey("third_party")) {
                thirdParty = savedInstanceState.getBoolean("third_party");
            }
        } else if (getArguments() != null) {
            postText.setText(draft.getText(), true);
            // The draft's images come first, then one blank placeholder is appended; restored
            // state already contains whatever the adapter held.
            options.addAll(draft.imageData.images);
            contextId = getArguments().getString("contextId");
            thirdParty = getArguments().getBoolean("third_party");
            options.add(new WebFile()); // blank placeholder option
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.p15_title);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_create_post, container, false);
        binding.setHelper(postText);
        setupTextFocus();
        setupRecycler(binding.imagesRecycler, Content.Type.IMAGE);
        // Runs once on the first layout and then removes itself. The picker is given the measured
        // height of imagePickerContainer and a copy of the current options.
        binding.getRoot().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ArrayList<WebFile> items = new ArrayList<>();
                for (WebFile item : options) {
                    items.add(item);
                }
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.image_picker,
                        ImagePickerFragment.newInstance(binding.imagePickerContainer.getMeasuredHeight(), Content.Type.IMAGE, items)).commit();
                binding.getRoot().removeOnLayoutChangeListener(this);
            }
        });
        return binding.getRoot();
    }

    /**
     * The first tap focuses the field and opens the keyboard, then the listener is cleared so
     * later taps get the default behaviour.
     */
    private void setupTextFocus() {
        binding.postEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.postEditText.requestFocus();
                BaseFragment.showKeyboard(getActivity(), binding.postEditText);
                binding.postEditText.setOnClickListener(null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        HashMap<String, String> analyticsEvent = new HashMap<>();
        // A new watcher is created on each resume; together with the removal in onPause this keeps
        // at most one attached at a time.
        attachTextWatcher();
        App.getInstance().setCurrentScreen(ScreenName.CREATE_IMAGE);
        // Source priority: mfs first, then a true thirdParty, then a null contextId for "main",
        // otherwise "chat_thread".
        if (AppSettings.getInstance().isMfsEnabled()) {
            analyticsEvent.put("create_image_source", "mfs");
        } else if (thirdParty != null && thirdParty) {
            analyticsEvent.put("create_image_source", "third_party");
        } else if (contextId == null) {
            analyticsEvent.put("create_image_source", "main");
        } else {
            analyticsEvent.put("create_image_source", "chat_thread");
        }
        Analytics.getInstance().track("create_image", analyticsEvent, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (binding != null && textWatcher != null) {
            binding.postEditText.removeTextChangedListener(textWatcher);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saves the adapter's items rather than the options field, so images added or removed
            // survive recreation.
            ArrayList<WebFile> items = imagesAdapter.getItems();
            outState.putString("text", postText.getText());
            outState.putSerializable("images", items);
            outState.putString("context_id", contextId);
            outState.putBoolean("third_party", thirdParty);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.next).setVisible(true);
        // Next is enabled when there is any typed text or at least one adapter item.
        menu.findItem(R.id.next).setEnabled(binding.postEditText.getText().toString().length() > 0 || imagesAdapter.getItemCount() > 0);
    }

    @Override
    public ContentDraft getContentDraft() {
        return ((ContentDraftProvider) getActivity()).getContentDraft();
    }

    private void setupRecycler(RecyclerView recycler, Content.Type type) {
        final int spacing = getResources().getDimensionPixelSize(R.dimen.margin_t1);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        imagesAdapter = new WebFileAdapter(this, eventBus, recycler, options, type);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(imagesAdapter);
        recycler.addItemDecoration(new GridSpacingDecoration(spacing));
    }

    private void attachTextWatcher() {
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke is copied into the helper and re-evaluates Next.
                postText.setText(s.toString(), false);
                getActivity().invalidateOptionsMenu();
            }
        };
        binding.postEditText.addTextChangedListener(textWatcher);
    }

    /**
     * Changes go through the adapter, then the menu is refreshed so Next reflects the new item
     * count.
     */
    public void addImage(WebFile item) {
        imagesAdapter.addItem(item);
        getActivity().invalidateOptionsMenu();
    }

    public void removeImage(WebFile item) {
        imagesAdapter.removeItem(item);
        getActivity().invalidateOptionsMenu();
    }

    public void showImagePicker() {
        // Does nothing unless the container currently holds an ImagePickerFragment.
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
     * Uses the edit text's window token with the inherited static helper.
     */
    public void hideKeyboard() {
        hideKeyboard(getActivity(), binding.postEditText.getWindowToken());
    }

    @Override
    public ContentDraft collectDraft() {
        // Copies the adapter's items by index into a new list, in display order, and writes it
        // with the text and contextId into the activity's draft.
        List<WebFile> imgs = new ArrayList<>();
        for (int i = 0; i < imagesAdapter.getItemCount(); i++) {
            imgs.add(imagesAdapter.getItem(i));
        }
        draft.imageData.text = postText.getText();
        draft.imageData.images = imgs;
        draft.contextId = contextId;
        return draft;
    }

}
