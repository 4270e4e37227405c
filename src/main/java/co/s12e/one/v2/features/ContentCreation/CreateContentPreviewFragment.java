/*
 * Shows the last preview step of content creation for the draft held by the hosting activity,
 * which must implement ContentDraftProvider. onCreate copies text, expiration, the comments
 * setting and contact ids from the draft into a ContentPreviewPresenter and into fields.
 * onCreateView binds the layout to that presenter and fills in the preview image, the contact
 * strip and the switches. User actions come back as presenter listener callbacks: the expiration
 * picker updates the expiration field and its label, the public switch can start a Facebook
 * publish login whose result returns through onActivityResult, and postContent posts a
 * CreateContentEvent chosen by draft type. The expiration field reaches the draft only through
 * getDraftWithExpiration.
 */
package co.s12e.one.v2.features.ContentCreation;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.api.FacebookLoginRequest;
import co.s12e.one.common.ExpirationPicker;
import co.s12e.one.common.ScreenName;
import co.s12e.one.databinding.ContentPreviewBinding;
import co.s12e.one.events.ApiErrorEvent;
import co.s12e.one.common.event.BaseEvent;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.helpers.TooltipHelper;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.view.activity.BaseFragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CreateContentPreviewFragment extends BaseFragment implements ContentDraftProvider, ContentPreviewPresenter.PreviewPresenterListener{

    /**
     * The draft returned by the activity in onCreate. The switches and getDraftWithExpiration
     * change this object in place.
     */
    private ContentDraft draft;

    private ContentPreviewPresenter previewPresenter;

    private CallbackManager callbackManager;

    /**
     * Expiration in milliseconds. It is saved in onSaveInstanceState and restored in onCreate, and
     * any value of 0 or less shows the default label.
     */
    private long expiration;

    private List<String> appContactIds;

    private List<String> addressBookContactIds;

    /**
     * Set only by showTutorial. showExpirationPicker treats a non-null value as meaning the
     * auto-erase tutorial is on screen.
     */
    private it.sephiroth.android.library.tooltip.b_2.f tooltip;

    private ContentPreviewBinding binding;

    private ContactsAdapter contactsAdapter;

    /**
     * Only the draft's string form is put in the arguments. onCreate reads the draft from the
     * activity and uses the arguments only as a non-null check.
     */
    public static CreateContentPreviewFragment newInstance(ContentDraft draft, int position, boolean isFullScreen) {
        CreateContentPreviewFragment fragment = new CreateContentPreviewFragment();
        Bundle args = new Bundle();
        args.putString("content", draft.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so ApiErrorEvent is delivered only while the
        // fragment is started.
        eventBus.register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
        setHasOptionsMenu(true);
        // One manager per fragment. onActivityResult forwards to it, and that is how the Facebook
        // login callbacks registered in postToFacebook get called.
        callbackManager = CallbackManager.Factory.create();
        previewPresenter = new ContentPreviewPresenter(this);
        draft = getContentDraft();
        // The draft is always fetched, but its values reach the presenter and fields only when
        // arguments exist, which is the case when the fragment was built by newInstance.
        if (getArguments() != null) {
            previewPresenter.setText(draft.getText());
            expiration = draft.getExpiration();
            previewPresenter.setExpiration(formatExpiration(expiration));
            previewPresenter.setOpenComments(draft.getOpenComments());
            appContactIds = draft.appContactIds;
            addressBookContactIds = draft.addressBookContactIds;
        }

        // A saved expiration replaces the expiration and label built from the draft.
        if (savedInstanceState != null && savedInstanceState.containsKey("expiration")) {
            expiration = savedInstanceState.getLong("expiration");
            previewPresenter.setExpiration(formatExpiration(expiration));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.p17_title);
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_create_content_preview, container, false);
        // The presenter is attached before bindPreview, because bindPreview can replace the text
        // set in onCreate, for example with the image placeholder text. showTutorial runs last
        // because it anchors to binding.expirationButton.
        binding.setPresenter(previewPresenter);
        bindPreview();
        setupContactList();
        setupDiscussionSwitch();
        setupFacebookSwitch();
        showTutorial();

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> params = new HashMap<>();
        String source = "";
        App.getInstance().setCurrentScreen(ScreenName.POST_PREVIEW);
        // TEXT and IMAGE are both reported as "image". CHAT and any other type leave the source as
        // an empty string.
        switch (draft.type) {
            case TEXT:
            case IMAGE:
                source = "image";
                break;
            case LINK:
                source = "link";
                break;
            case POLL:
                source = "poll";
                break;
        }
        params.put("content_preview_source", source);
        Analytics.getInstance().track("content_preview", params, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putLong("expiration", expiration);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the current screen set in onResume, so it is set only while this preview is
        // resumed.
        App.getInstance().setCurrentScreen((ScreenName)null);
    }

    @Override
    public void onStop() {
        eventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The preview reuses the shared menu, showing only send and hiding search and next.
        menu.findItem(R.id.search).setVisible(false);
        menu.findItem(R.id.next).setVisible(false);
        menu.findItem(R.id.send).setVisible(true);
    }

    public void onEvent(ApiErrorEvent apiErrorEvent) {
        // Only error events whose name equals -1 are handled here. The Facebook bound flag is
        // reset and the code and message are shown in a long toast.
        if (apiErrorEvent.getName() == -1) {
            previewPresenter.setFacebookBound(false);
            showLongToast("Error(" + apiErrorEvent.getErrorCode() + "):" + apiErrorEvent.getErrorMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the login result never reaches callbackManager, and no
        // FacebookCallback method runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void postContent() {
        // TEXT and IMAGE share CATEGORY_IMAGE. The draft is posted as held, and the expiration
        // field is written into it only by getDraftWithExpiration.
        switch (draft.type) {
            case TEXT:
            case IMAGE:
                eventBus.post(new CreateContentEvent(CreateContentActivity.CATEGORY_IMAGE, draft));
                break;
            case LINK:
                eventBus.post(new CreateContentEvent(CreateContentActivity.CATEGORY_LINK, draft));
                break;
            case POLL:
                eventBus.post(new CreateContentEvent(CreateContentActivity.CATEGORY_POLL, draft));
                break;
            case CHAT:
                eventBus.post(new CreateContentEvent(CreateContentActivity.CATEGORY_CHAT, draft));
        }
    }

    @Override
    public void showExpirationPicker() {
        // When the tutorial tooltip was shown, opening the picker counts as completing the
        // auto-erase tutorial step.
        if (tooltip != null) {
            TutorialController.getInstance().getAutoEraseTutorial().completeStep();
            it.sephiroth.android.library.tooltip.b_2.a(getActivity());
        }
        // The picker opens at the current expiration. Only the millis argument is used, and it
        // replaces both the field and the label.
        ExpirationPicker.show(getContext(), expiration, new ExpirationPicker.ExpirationListener() {
            @Override
            public void onExpirationSet(long days, long hours, long minutes, long millis) {
                HashMap<String, String> params = new HashMap<>();
                expiration = millis;
                previewPresenter.setExpiration(formatExpiration(millis));
                // Logged in whole minutes, for example 5,400,000 ms gives 5,400,000 / 1000 / 60 =
                // "90".
                params.put("expiration_time", (millis / 1000 / 60) + "");
                Analytics.getInstance().track("content_preview.expiration", params, true);
            }
        });
    }

    /**
     * Receivers tell the content type apart by the single category added to the otherwise empty
     * intent.
     */
    public class CreateContentEvent extends BaseEvent {
        Intent intent = new Intent();

        ContentDraft draft;

        public CreateContentEvent(String category, ContentDraft draft) {
            this.intent.addCategory(category);
            this.draft = draft;
        }

    }

    @Override
    public void postToFacebook() {
        // Nothing happens when the account is already linked. Otherwise a callback is registered
        // on each call, and then a login asking for publish_actions starts.
        if (!isFacebookLinked()) {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // After a successful login the current access token supplies the token and
                    // user id sent in FacebookLoginRequest, and the presenter is marked as bound
                    // before the request is queued.
                    String token = AccessToken.getCurrentAccessToken().getToken();
                    String userId = AccessToken.getCurrentAccessToken().getUserId();
                    previewPresenter.setFacebookBound(true);
                    App.getInstance().getRequestQueue().enqueue(new FacebookLoginRequest(token, userId, "facebook"));
                    Analytics.getInstance().track("content_preview.post_public.facebook.success", null, false);
                }

                @Override
                public void onCancel() {
                    previewPresenter.setFacebookBound(false);
                    showLongToast("User Canceled");
                    Analytics.getInstance().track("content_preview.post_public.facebook.cancel", null, true);
                }

                @Override
                public void onError(FacebookException e) {
                    previewPresenter.setFacebookBound(false);
                    showShortToast(R.string.e_unable_reach_social_network);
                    Analytics.getInstance().track("content_preview.post_public.facebook.error", null, false);
                }
            });
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
        }
    }

    @Override
    public void onOpenCommentsChanged(View view, boolean isChecked) {
        if (isChecked) {
            Analytics.getInstance().track("content_preview.discussion.enable", null, true);
        } else {
            Analytics.getInstance().track("content_preview.discussion.disable", null, true);
        }
        draft.setOpenComments(isChecked);
    }

    /**
     * Picks the preview image and text by draft type. A missing image source falls back to a
     * type-specific placeholder drawn with FIT_XY. TEXT changes nothing, so the text from onCreate
     * stays.
     */
    private void bindPreview() {
        String text = draft.getText();
        switch (draft.type) {
            case TEXT:
                break;
            case IMAGE:
                if (TextUtils.isEmpty(draft.getPreviewImage())) {
                    binding.previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    binding.previewImage.setImageResource(R.drawable.ico_ios_pic_preview);
                } else {
                    loadImage(draft.getPreviewImage());
                }
                // An image post with no text shows p17_image_text instead of an empty caption.
                previewPresenter.setText(TextUtils.isEmpty(text) ? getString(R.string.p17_image_text) : text);
                break;
            case LINK:
                if (draft.linkData != null && !TextUtils.isEmpty(draft.linkData.thumbUrl)) {
                    loadImage(draft.linkData.thumbUrl);
                } else {
                    binding.previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    binding.previewImage.setImageResource(R.drawable.ico_ios_link_preview);
                }
                // A non-empty link description takes priority over the draft text.
                previewPresenter.setText(draft.linkData != null && !TextUtils.isEmpty(draft.linkData.description) ? draft.linkData.description : text);
                break;
            case POLL:
                ContentDraft.PollOptionData previewOption;
                if ((previewOption = draft.getPreviewPoll()) != null) {
                    if (previewOption.type == Content.PollOptionType.IMAGE) {
                        // For an image option the thumbnail, or else the source, is loaded. If
                        // that is empty, loadImage leaves the image view unchanged.
                        loadImage(previewOption.image.getThumbnailOrSource());
                    } else if (previewOption.type == Content.PollOptionType.TEXT) {
                        // A text poll option replaces the image with pollText, colored by
                        // Color.parseColor, which throws IllegalArgumentException for an
                        // unparseable color string.
                        binding.previewImage.setVisibility(View.GONE);
                        binding.pollText.setBackgroundColor(Color.parseColor(previewOption.color));
                        binding.pollText.setVisibility(View.VISIBLE);
                        binding.pollText.setText(previewOption.text);
                    }
                } else {
                    binding.previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    binding.previewImage.setImageResource(R.drawable.ico_ios_poll_preview);
                }
                previewPresenter.setText(text);
                break;
            case CHAT:
                binding.previewImage.setImageResource(R.drawable.ico_ios_chat_preview);
                previewPresenter.setText(text);
                break;
        }
    }

    /**
     * Null or empty URLs are ignored, so the view keeps whatever drawable it already has.
     */
    private void loadImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.load(binding.previewImage, url);
        }
    }

    private void setupContactList() {
        final LinearLayoutManager contactListLayoutManager = new LinearLayoutManager(getActivity());
        contactsAdapter = new ContactsAdapter(getActivity());
        contactsAdapter.setAppContactIds(appContactIds);
        contactsAdapter.setAddressBookContactIds(addressBookContactIds);
        // Contacts scroll horizontally in one row, and setHasFixedSize lets the RecyclerView skip
        // relayout when the adapter content changes.
        contactListLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.contactList.setHasFixedSize(true);
        binding.contactList.setLayoutManager(contactListLayoutManager);
        binding.contactList.setAdapter(contactsAdapter);
    }

    private void setupDiscussionSwitch() {
        // The comments control is disabled whenever draft.hasOutApp() returns true.
        previewPresenter.setCommentsEnabled(!draft.hasOutApp());
        binding.discussionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the presenter and the draft in step on each toggle.
                previewPresenter.setOpenComments(isChecked);
                draft.setOpenComments(isChecked);
            }
        });
    }

    private void setupFacebookSwitch() {
        binding.postPublicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle refreshes the bound flag from the current link state before setting
                // the public flag. Analytics fires only when the switch is turned on.
                previewPresenter.setFacebookBound(isFacebookLinked());
                previewPresenter.setPostPublic(isChecked);
                if (isChecked) {
                    Analytics.getInstance().track("content_preview.post_public", null, true);
                }
            }
        });
    }

    private void showTutorial() {
        if (TutorialController.getInstance().getAutoEraseTutorial().isEnabled()) {
            tooltip = TooltipHelper.showTooltip(getActivity(), binding.expirationButton, R.string.sending_tutorial_auto_erased);
        }
    }

    /**
     * Builds the label in the order minutes, hours, days, joined by ", ". For example 93,900,000
     * ms gives 1565 % 60 = 5 minutes, 26 % 24 = 2 hours and 1 % 366 = 1 day, so the three parts
     * appear in that order. Seconds are dropped, so a positive value under one minute gives an
     * empty string, and days wrap at 366.
     */
    private String formatExpiration(long millis) {
        String expirationLabel;
        if (millis <= 0) {
            expirationLabel = getString(R.string.p17_expiration_default);
        } else {
            StringBuilder expirationText = new StringBuilder();
            int minutes = (int) ((millis / (1000 * 60)) % 60);
            int hours = (int) ((millis / (1000 * 60 * 60)) % 24);
            int days = (int) ((millis / (1000 * 60 * 60 * 24)) % 366);
            if (minutes > 0) {
                expirationText.append(expirationText.length() > 0 ? ", " : "");
                expirationText.append(getString(R.string.p17_expiration_mins, minutes));
            }
            if (hours > 0) {
                expirationText.append(expirationText.length() > 0 ? ", " : "");
                expirationText.append(getString(R.string.p17_expiration_hour, hours));
            }
            if (days > 0) {
                expirationText.append(expirationText.length() > 0 ? ", " : "");
                expirationText.append(getString(R.string.p17_expiration_days, days));
            }
            expirationLabel = expirationText.toString();
        }
        return expirationLabel;
    }

    private boolean isFacebookLinked() {
        // Counts as linked only when the user is marked as Facebook-bound and a current access
        // token exists. If either is missing, postToFacebook starts a login.
        return App.getInstance().getCurrentUser().isFBBound() && AccessToken.getCurrentAccessToken() != null;
    }

    public boolean canPublish() {
        return previewPresenter.canPublish();
    }

    @Override
    public ContentDraft getContentDraft() {
        // Casts the host activity, so a host that does not implement ContentDraftProvider throws
        // ClassCastException.
        return ((ContentDraftProvider)getActivity()).getContentDraft();
    }

    /**
     * Writes the current expiration into the draft before returning it. Callers that need the
     * chosen expiration must use this rather than the plain draft.
     */
    public ContentDraft getDraftWithExpiration() {
        draft.setExpiration(expiration);
        return draft;
    }
}
