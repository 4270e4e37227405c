/*
 * Lets the user enter a URL and description for a link post, through a LinkPresenter bound to the
 * layout and the draft held by the hosting activity. onCreate restores state from a saved bundle
 * if there is one, otherwise from the draft and the arguments, and onCreateView then resets the
 * URL and description from the draft. On each resume the text listeners are attached and the URL
 * may be prefilled from the clipboard, with a URL and timestamp stored in SharedPreferences so the
 * same clipboard URL is not offered again within five minutes. The menu switches between search
 * and next depending on whether the field matches a web URL pattern. collectDraft copies the field
 * values back into the draft.
 */
package co.s12e.one.v2.features.ContentCreation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import co.s12e.one.App;
import co.s12e.one.AppSettings;
import co.s12e.one.R;
import co.s12e.one.common.ScreenName;
import co.s12e.one.databinding.CreateLinkBinding;
import co.s12e.one.common.event.BaseEvent;
import co.s12e.one.logging.Logger;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.ClipboardUtils;
import co.s12e.one.v2.features.Browser.SearchLinkActivity;
import co.s12e.one.v2.model.ContentDraft;

import java.util.HashMap;

public class CreateLinkFragment extends CreateContentBaseFragment implements ContentDraftProvider {

    /**
     * Injected on its own through getComponent().inject, not through the fragment.
     */
    private LinkPresenter linkController;

    private CreateLinkBinding binding;

    /**
     * Kept so that onPause removes the same watcher instance that onResume added.
     */
    private TextWatcher urlWatcher;
    /**
     * Lets create_link.url be tracked only once per fragment instance, on the first text change.
     */
    private boolean urlEdited;
    /**
     * Recomputed in onCreateOptionsMenu and read by the editor action listener, so the keyboard
     * action follows the menu state.
     */
    private boolean showSearchAction;
    /**
     * Reset on each resume and set only when the clipboard prefill happens. It is reported in
     * analytics and copied into the draft.
     */
    private boolean fromClipboard;

    private String contextId;
    /**
     * Boxed flags, which stay null when nothing set them. onResume tests for null before reading
     * them.
     */
    private Boolean thirdParty;
    private Boolean selectBrowser;

    private static String urlCacheKey = "cached_url";
    private static String timeCacheKey = "cached_at";

    /**
     * Only contextId and the draft string go into the arguments. third_party and select_browser
     * are not put there, so the getBoolean calls in onCreate return false for them.
     */
    public static CreateLinkFragment newInstance(String contextId, ContentDraft draft) {
        CreateLinkFragment fragment = new CreateLinkFragment();
        Bundle args = new Bundle();
        args.putString("contextId", contextId);
        args.putSerializable("content", draft.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        linkController = new LinkPresenter();
        getComponent().inject(linkController);
        draft = getContentDraft();
        // Saved state takes priority over the arguments. The argument branch reads draft.linkData
        // directly, so it needs a non-null linkData.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("url")) {
                linkController.setUrl(savedInstanceState.getString("url"));
            }
            if (savedInstanceState.containsKey("description")) {
                linkController.setDescription(savedInstanceState.getString("description"));
            }
            if (savedInstanceState.containsKey("context_id")) {
                contextId = savedInstanceState.getString("context_id");
            }
            if (savedInstanceState.containsKey("third_party")) {
                thirdParty = savedInstanceState.getBoolean("third_party");
            }
            if (savedInstanceState.containsKey("select_browser")) {
                selectBrowser = savedInstanceState.getBoolean("select_browser");
            }
        } else if (getArguments() != null) {
            linkController.setUrl(draft.linkData.url);
            linkController.setDescription(draft.linkData.description);
            contextId = getArguments().getString("contextId");
            thirdParty = getArguments().getBoolean("third_party");
            selectBrowser = getArguments().getBoolean("select_browser");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.p14_title);

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_create_link, container, false);
        binding.setPresenter(linkController);
        draft = getContentDraft();
        linkController.setUrl(draft.linkData.url);
        linkController.setDescription(draft.linkData.description);

        // The cast to TutorialCreateContentActivity happens only while the link search tutorial is
        // enabled.
        if (TutorialController.getInstance().getLinkSearchTutorial().isEnabled()) {
            ((TutorialCreateContentActivity)getActivity()).showSearchLinkTutorial(binding.urlInput);
        }

        setupRecycler(binding.linkList);
        return binding.getRoot();
    }

    private void setupRecycler(RecyclerView list) {
        int space = getResources().getDimensionPixelSize(R.dimen.margin_t3);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(layoutManager);
        list.addItemDecoration(new co.s12e.one.v2.widgets.SpaceItemDecoration(space));
        list.setAdapter(new LinkListAdapter(this));
        // The presenter gets the binding here, after the list is set up.
        linkController.setBinding(binding);
    }

    @Override
    public void onResume() {
        super.onResume();
        fromClipboard = false;
        // Listeners are added on every resume, and the URL watcher is removed again in onPause.
        setupTextListeners();

        // The clipboard is checked only when the URL field is empty, so text the user typed is
        // never replaced.
        if (TextUtils.isEmpty(binding.urlInput.getText())) {
            String clip = ClipboardUtils.getClipboardText();
            boolean autofill = shouldAutoFill(clip);

            if (!TextUtils.isEmpty(clip) && Patterns.WEB_URL.matcher(clip).matches() && autofill) {
                linkController.setUrl(clip);
                showShortToast(R.string.p14_url_paste_from_clipboard);
                // Storing the time and URL makes shouldAutoFill refuse this same clip for the next
                // five minutes.
                cacheTime(System.currentTimeMillis());
                cacheUrl(clip);
                fromClipboard = true;
            }
        }

        HashMap<String, String> params = new HashMap<>();

        App.getInstance().setCurrentScreen(ScreenName.CREATE_LINK);
        // Source priority is mfs, then select_browser, then third_party, then chat_thread, then
        // main.
        String source = "main";
        if (AppSettings.getInstance().isMfsEnabled()) {
            source = "mfs";
        } else if (selectBrowser != null && selectBrowser) {
            source = "select_browser";
        } else if (thirdParty != null && thirdParty) {
            source = "third_party";
        } else if (contextId != null) {
            source = "chat_thread";
        }
        params.put("create_link_source", source);
        params.put("url_auto_fill", fromClipboard ? "1" : "0");
        Analytics.getInstance().track("create_link", params, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("url", linkController.getUrl());
            outState.putString("description", linkController.getDescription());
            outState.putString("context_id", contextId);
            outState.putBoolean("third_party", thirdParty);
            outState.putBoolean("select_browser", selectBrowser);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (binding != null) {
            // Removing the watcher here stops the next onResume from attaching a second copy.
            binding.urlInput.removeTextChangedListener(urlWatcher);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 250 is the request code used by openSearch. Only RESULT_OK results replace the URL.
            case 250:
                if (Activity.RESULT_OK == resultCode) {
                    String url = data.getStringExtra("result_url");
                    linkController.setUrl(url);
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Before the view exists the text is "", which does not match WEB_URL, so search is shown.
        // next is enabled only for non-empty text and is visible only when the text matches.
        String url = binding != null ? binding.urlInput.getText().toString() : "";
        showSearchAction = !Patterns.WEB_URL.matcher(url).matches();
        menu.findItem(R.id.search).setVisible(showSearchAction);
        menu.findItem(R.id.next).setVisible(!showSearchAction);
        menu.findItem(R.id.next).setEnabled(url.length() > 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only search is consumed here. Every other item returns false so other handlers can
        // process it.
        boolean isHandled = false;
        switch (item.getItemId()) {
            case R.id.search:
                openSearch();
                isHandled = true;
                break;
        }
        return isHandled;
    }

    @Override
    public ContentDraft getContentDraft() {
        return ((ContentDraftProvider)getActivity()).getContentDraft();
    }

    private void setupTextListeners() {
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.getInstance().info("CreateLinkPage", "onUrlEnterPressed actionId:" + actionId + ", event:" + event);
                boolean isHandled = false;
                // Only IME_ACTION_NEXT is handled. It opens search or posts UrlSubmitEvent,
                // depending on the last value computed in onCreateOptionsMenu.
                if (EditorInfo.IME_ACTION_NEXT == actionId) {
                    if (showSearchAction) {
                        openSearch();
                    } else {
                        eventBus.post(new UrlSubmitEvent());
                    }
                    isHandled = true;
                }
                return isHandled;
            }
        };

        urlWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The link search tutorial is dismissed as soon as the field holds any text.
                if (!TextUtils.isEmpty(s) && TutorialController.getInstance().getLinkSearchTutorial().isEnabled()) {
                    ((TutorialCreateContentActivity)getActivity()).dismissLinkSearchTutorial();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilding the menu after each edit recomputes whether search or next is shown.
                getActivity().invalidateOptionsMenu();
                if (!urlEdited) {
                    urlEdited = true;
                    Analytics.getInstance().track("create_link.url", null, true);
                }
                updateClearIcon(binding.urlInput);
            }
        };

        // Existing text is selected on focus, so typing replaces it.
        binding.urlInput.requestFocus();
        binding.urlInput.addTextChangedListener(urlWatcher);
        binding.urlInput.setOnEditorActionListener(listener);
        if (!TextUtils.isEmpty(binding.urlInput.getText())) {
            binding.urlInput.selectAll();
        }
        binding.descriptionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Analytics.getInstance().track("create_link.description", null, true);
                }
            }
        });

        // A touch on the right-hand drawable area clears the URL field.
        binding.urlInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int cursorX = (int) event.getX();
                    // The hit area is the right compound padding, which holds the clear icon added
                    // by updateClearIcon. Returning false leaves the touch unconsumed, so the
                    // field still handles it.
                    if (cursorX >= binding.urlInput.getWidth() - binding.urlInput.getCompoundPaddingRight() && cursorX < binding.urlInput.getWidth()) {
                        binding.urlInput.setText("");
                    }
                }
                return false;
            }
        });
    }

    /**
     * Keeps the left, top and bottom drawables and sets the right one to the close icon only when
     * there is text. Clearing the field runs afterTextChanged, which removes the icon again.
     */
    public void updateClearIcon(EditText editText) {

        Drawable[] drawables = editText.getCompoundDrawables();
        if (editText.getText().length() > 0) {
            editText.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], getResources().getDrawable(R.drawable.ico_close_onpopup_n), drawables[3]);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], null, drawables[3]);
        }

    }

    private String getCachedUrl() {
        return getActivity().getSharedPreferences("link_preferences", Context.MODE_PRIVATE).getString(urlCacheKey, null);
    }

    private void cacheUrl(String url) {
        getActivity().getSharedPreferences("link_preferences", Context.MODE_PRIVATE).edit().putString(urlCacheKey, url).apply();
    }

    private long getCachedTime() {
        return getActivity().getSharedPreferences("link_preferences", Context.MODE_PRIVATE).getLong(timeCacheKey, 0);
    }

    private void cacheTime(long time) {
        getActivity().getSharedPreferences("link_preferences", Context.MODE_PRIVATE).edit().putLong(timeCacheKey, time).apply();
    }

    /**
     * Returns true when no URL is cached, when the clip differs from the cached URL, or when five
     * minutes have passed. For example, the same URL cached 180,000 ms ago is under the 300,000 ms
     * limit, so it returns false. A missing timestamp reads as 0, which makes the elapsed time
     * very large.
     */
    private boolean shouldAutoFill(String newUrl) {
        long cachedAt = getCachedTime();
        long now = System.currentTimeMillis();
        long ttl = 1000 * 60 * 5; // 5 minutes
        long elapsed = now - cachedAt;
        String cachedUrl = getCachedUrl();
        return cachedUrl == null || !TextUtils.equals(newUrl, cachedUrl) || elapsed >= ttl;
    }

    private void openSearch() {
        // The current field text is passed as the search query, and the result comes back in
        // onActivityResult under request code 250.
        startActivityForResult(SearchLinkActivity.createIntent(getActivity(), 0, binding.urlInput.getText().toString(), null), 250);
        Analytics.getInstance().track("create_link.search", null, true);
    }

    @Override
    public ContentDraft collectDraft() {
        // Reads the views directly rather than the presenter, so it needs the binding to exist and
        // draft.linkData to be non-null.
        draft.linkData.description = binding.descriptionInput.getText().toString();
        draft.linkData.url = binding.urlInput.getText().toString();
        draft.linkData.fromClipboard = fromClipboard;
        draft.contextId = contextId;
        return draft;
    }

    /**
     * An event with no payload. Its handler has to read the URL from elsewhere, for example
     * through collectDraft.
     */
    public class UrlSubmitEvent extends BaseEvent {

    }

}
