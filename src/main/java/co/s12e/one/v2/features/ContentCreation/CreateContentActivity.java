/*
 * Runs the content creation flow. An intent with ACTION_CREATE and a category puts a poll, link or
 * post fragment in the content container, seeded with a draft parsed from the "content" extra.
 * Between onStart and onStop the activity takes event-bus events from its fragments: URL
 * submission, picture picks and preview requests. Next takes the draft from the current fragment
 * and either pushes the MFS fragment, when there is no contextId, or sends straight to the chat
 * thread. Send from the preview enqueues a SendContentJob, may post to Facebook, then moves to a
 * chat or the main page and logs analytics. The draft field is shared by all these steps and is
 * replaced on each new intent and each Next.
 */
package co.s12e.one.v2.features.ContentCreation;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.activities.chat.ChatActions;
import co.s12e.one.activities.chat.ChatActivity;
import co.s12e.one.core.config.AppConfigHolder;
import co.s12e.one.data.ContentRepository;
import co.s12e.one.databinding.ActivityCreateContentBinding;
import co.s12e.one.databinding.HostActivityBinding;
import co.s12e.one.events.ChatSuggestionEvent;
import co.s12e.one.utils.Analytics;
import co.s12e.one.utils.ImageUploader;
import co.s12e.one.v2.AnalyticsEvents;
import co.s12e.one.v2.features.ImagePicker.ImagePickerAdapter;
import co.s12e.one.v2.features.ImagePicker.ImagePickerFragment;
import co.s12e.one.v2.features.MFS.MFSFragment;
import co.s12e.one.v2.features.MainPage.MainActivity;
import co.s12e.one.v2.features.MainPage.MainPageExtras;
import co.s12e.one.v2.helpers.UrlHelper;
import co.s12e.one.v2.helpers.origin.SendOrigin;
import co.s12e.one.v2.model.ChatContext;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.model.WebFile;
import co.s12e.one.v2.view.activity.BaseActivity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class CreateContentActivity extends BaseActivity implements ContentDraftProvider, ImagePickerFragment.ImagePickerCallbacks {

    /**
     * Routing strings for the launch intent: handleIntent matches the action and
     * openCreateFragment matches the category. TEXT and IMAGE both lead to the post fragment, and
     * CHAT is not checked there.
     */
    public static final String CATEGORY_TEXT = AnalyticsEvents.Intents.category("TEXT");
    public static final String CATEGORY_LINK = AnalyticsEvents.Intents.category("LINK");
    public static final String CATEGORY_IMAGE = AnalyticsEvents.Intents.category("IMAGE");
    public static final String CATEGORY_POLL = AnalyticsEvents.Intents.category("POLL");
    public static final String CATEGORY_CHAT = AnalyticsEvents.Intents.category("CHAT");
    public static final String ACTION_CREATE = AnalyticsEvents.Intents.action("CREATE");

    /**
     * Working draft, replaced by handleIntent and by proceedToNext, and read by showPreview and
     * getContentDraft.
     */
    private ContentDraft draft;
    /**
     * Taken from the "contextId" extra in openCreateFragment. When it is non-null, Next sends
     * straight to that chat instead of opening the MFS fragment.
     */
    private String contextId;
    private ActivityCreateContentBinding binding;
    /**
     * Set from the "external_launch" extra. After a send with exactly one recipient, a true value
     * makes navigation open that chat instead of the main page.
     */
    private boolean externalLaunch;

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the onEvent handlers only receive
        // events while the activity is started.
        eventBus.register(this);
    }

    /**
     * Intents built by createLinkIntent target the tutorial activity class rather than this class.
     */
    public static Class<?> getActivityClass() {
        return TutorialCreateContentActivity.class;
    }

    /**
     * Changes the caller's draft: it becomes a LINK draft with the given URL, then is serialized
     * into the "content" extra. If serialization throws, the extra is an empty string, which
     * handleIntent still passes to ContentDraft.fromString because it is not null.
     */
    public static Intent createLinkIntent(Context context, String url, ContentDraft draft) {
        draft.initialize(Content.Type.LINK);
        draft.linkData.url = url;

        Intent intent = new Intent(context, getActivityClass());
        intent.setAction(ACTION_CREATE);
        intent.addCategory(CATEGORY_LINK);
        try {
            intent.putExtra("content", draft.toJson().toString());
        } catch (JSONException e) {
            intent.putExtra("content", "");
        }

        return intent;
    }

    /**
     * Reset on every onResume. The analytics durations in proceedToNext and logContentSent are
     * measured from it in whole seconds.
     */
    private long startTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getComponent().inject(this);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_create_content);

        setupViews();

        // Parses the draft and places the create fragment. onNewIntent repeats this for later
        // intents.
        handleIntent(getIntent());

    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls return the newest intent. handleIntent then
        // replaces the draft, so any draft in progress is dropped.
        setIntent(intent);

        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Durations count only from the latest resume. Example: resumed at 10,000 ms and Next at
        // 25,500 ms gives (25,500 − 10,000) / 1000 = 15 seconds, with integer division truncating
        // the remainder.
        startTime = System.currentTimeMillis();
    }

    /**
     * Submitting a URL in the link fragment acts the same as pressing Next.
     */
    public void onEvent(CreateLinkFragment.UrlSubmitEvent event) {
        proceedToNext();
    }

    public void onEvent(ChatSuggestionEvent event) {
        showPreview(event.timeout, event.useTransition);
    }

    /**
     * Pops the back stack through its first entry (flag 1 is the inclusive pop), which returns to
     * the fragment placed by openCreateFragment. With an empty stack it falls back to normal back
     * handling.
     */
    public void onEvent(CreateContentPreviewFragment.CreateContentEvent event) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), 1);
        } else {
            onBackPressed();
        }
    }

    /**
     * Passes the picture to the picker in the image_picker container so the picker can mark it as
     * added.
     */
    public void onEvent(HideFabCallback.HideFabEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.image_picker);
        if (fragment instanceof ImagePickerFragment) {
            ((ImagePickerFragment) fragment).notifyPictureAdded(event.getPicture());
        }
    }

    /**
     * Routes a picked picture to the content fragment: a poll gets it as an option and a post gets
     * it as an image. Other fragments ignore it. onPictureSelected does the same for the picker
     * callback.
     */
    public void onEvent(ImagePickerAdapter.PictureEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof CreatePollFragment) {
            ((CreatePollFragment) fragment).addOption(event.getPicture());
        } else if (fragment instanceof CreatePostFragment) {
            ((CreatePostFragment) fragment).addImage(event.getPicture());
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling depends on which fragment is in the content container, with the picker
        // consulted for posts and polls.
        Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content);
        Fragment imagePicker = getSupportFragmentManager().findFragmentById(R.id.image_picker);

        if (contentFragment instanceof CreateLinkFragment) {
            Analytics.getInstance().track("create_link.back", null,  true);
        } else if (contentFragment instanceof CreatePostFragment) {
            Analytics.getInstance().track("create_image.back", null, true);
            // A false result from the picker's handleBack stops here and keeps the screen. A true
            // result falls through to the default back handling.
            if (imagePicker instanceof ImagePickerFragment && !((ImagePickerFragment) imagePicker).handleBack()) {
                return;
            }
        } else if (contentFragment instanceof CreatePollFragment) {
            Analytics.getInstance().track("create_poll.back", null, true);
            if (imagePicker instanceof ImagePickerFragment && !((ImagePickerFragment) imagePicker).handleBack()) {
                return;
            }
        } else if (contentFragment instanceof MFSFragment) {
            // If exitSearchMode returns true, the back press has left search mode and the screen
            // stays. Otherwise the MFS entry is popped, which returns to the create fragment it
            // replaced.
            if (((MFSFragment) contentFragment).exitSearchMode()) {
                HashMap<String, String> extra = new HashMap<>();
                extra.put("is_tutorial", ((MFSFragment) contentFragment).isTutorialActive() ? "1" : "0");
                Analytics.getInstance().track("mfs.search.back", extra, true);
                return;
            } else {
                getSupportFragmentManager().popBackStack();
                return;
            }
        } else if (contentFragment instanceof CreateContentPreviewFragment) {
            // Back from the preview pops to the previous screen instead of finishing the activity.
            Analytics.getInstance().track("content_preview.back", null, true);
            getSupportFragmentManager().popBackStack();
            return;
        }

        // Reached for the link fragment, for a post or poll whose picker allowed it, and for any
        // other fragment.
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_create_content, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home and Next are consumed. Send falls through to the default case, as the existing
        // comment notes.
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                hideKeyboard();
                onBackPressed();
                break;
            case R.id.next:
                hideKeyboard();
                // Next runs 100 ms after the keyboard is hidden, on a Handler created on the UI
                // thread, so proceedToNext runs on that thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        proceedToNext();
                    }
                }, 100L);
                break;
            case R.id.send:
                hideKeyboard();
                sendContent();
                // falls through: the send item is reported as not consumed
            default:
                consumed = false;
        }

        return consumed;
    }

    @Override
    public void onStop() {
        hideKeyboard();
        // Pairs with the registration in onStart.
        eventBus.unregister(this);
        super.onStop();
    }

    /**
     * Fragments read the draft through ContentDraftProvider. The returned value is the live field,
     * which handleIntent sets during onCreate.
     */
    @Override
    public ContentDraft getContentDraft() {
        return draft;
    }

    @Override
    public void onPictureSelected(WebFile picture) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof CreatePollFragment) {
            ((CreatePollFragment) fragment).addOption(picture);
        } else if (fragment instanceof CreatePostFragment) {
            ((CreatePostFragment) fragment).addImage(picture);
        }
    }

    @Override
    public void onPictureDeselected(WebFile picture) {
        Fragment content = getSupportFragmentManager().findFragmentById(R.id.content);
        if (content instanceof CreatePollFragment) {
            ((CreatePollFragment) content).removeOption(picture);
        } else if (content instanceof CreatePostFragment) {
            ((CreatePostFragment) content).removeImage(picture);
        }
    }

    @Override
    public HostActivityBinding getPickerBinding() {
        return binding.pickerHost;
    }

    /**
     * The draft comes from the JSON extra or is a new empty draft. A create fragment is opened
     * only for ACTION_CREATE; for other actions the draft is replaced but the content container is
     * left as it is.
     */
    private void handleIntent(Intent intent) {
        String contentJson = intent.getStringExtra("content");
        externalLaunch = intent.getBooleanExtra("external_launch", false);
        if (contentJson != null) {
            draft = ContentDraft.fromString(contentJson);
        } else {
            draft = new ContentDraft();
        }

        String action = intent.getAction();
        if (ACTION_CREATE.equals(action)) {
            openCreateFragment(intent, draft);
        }
    }

    private void setupViews() {
        setSupportActionBar(binding.toolbar);
        showHomeUp();
    }

    /**
     * Categories are tested in order poll, link, then image or text, and the first match wins.
     * Each branch sets the type only when it is UNKNOWN, so a draft from the extra keeps its type
     * and data. A non-null contextId is appended to addressBookContactIds or appContactIds
     * according to the ChatContext check, without testing whether it is already listed.
     */
    private void openCreateFragment(final Intent intent, final ContentDraft draft) {
        CreateContentBaseFragment created = null;
        contextId = intent.getStringExtra("contextId");
        if (intent.hasCategory(CATEGORY_POLL)) {
            if (draft.type == Content.Type.UNKNOWN) {
                draft.initialize(Content.Type.POLL);
            }
            if (contextId != null) {
                draft.contextId = contextId;
                if (ChatContext.doesChatContextIdBelongsToAddressBookContact(contextId)) {
                    draft.addressBookContactIds.add(contextId);
                } else {
                    draft.appContactIds.add(contextId);
                }
            }
            created = CreatePollFragment.newInstance(contextId, draft);
        } else if (intent.hasCategory(CATEGORY_LINK)) {
            if (draft.type == Content.Type.UNKNOWN) {
                draft.initialize(Content.Type.LINK);
            }
            if (contextId != null) {
                draft.contextId = contextId;
                if (ChatContext.doesChatContextIdBelongsToAddressBookContact(contextId)) {
                    draft.addressBookContactIds.add(contextId);
                } else {
                    draft.appContactIds.add(contextId);
                }
            }
            created = CreateLinkFragment.newInstance(contextId, draft);
        } else if (intent.hasCategory(CATEGORY_IMAGE) || intent.hasCategory(CATEGORY_TEXT)) {
            if (draft.type == Content.Type.UNKNOWN) {
                draft.initialize(Content.Type.IMAGE);
            }
            if (contextId != null) {
                draft.contextId = contextId;
                if (ChatContext.doesChatContextIdBelongsToAddressBookContact(contextId)) {
                    draft.addressBookContactIds.add(contextId);
                } else {
                    draft.appContactIds.add(contextId);
                }
            }
            created = CreatePostFragment.newInstance(contextId, draft);
        }

        // Uses replace without addToBackStack, so this fragment is the base that back presses and
        // the CreateContentEvent pop return to.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, created).commit();
    }

    /**
     * Removes the picker first, then takes the draft from the current create fragment. Without a
     * contextId the MFS fragment is pushed onto the back stack and a per-type "next" event is
     * tracked. With a contextId the draft is sent straight to the chat thread. Nothing happens if
     * the content fragment is not a create fragment, apart from removing the picker.
     */
    private void proceedToNext() {
        Fragment imagePickerFragment = getSupportFragmentManager().findFragmentById(R.id.image_picker);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);

        if (imagePickerFragment instanceof ImagePickerFragment) {
            getSupportFragmentManager().beginTransaction().remove(imagePickerFragment).commit();
        }

        if (fragment instanceof CreateContentBaseFragment) {
            draft = ((CreateContentBaseFragment) fragment).collectDraft();
            if (contextId == null) {
                HashMap<String, String> extra = new HashMap<>();
                // MFS is added to the back stack, so back from it returns to the create fragment.
                // contextId is always null on this path.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, MFSFragment.newInstance(contextId, false, false, null))
                        .addToBackStack(null)
                        .commit();
                // Only POLL, IMAGE and LINK drafts are tracked. A TEXT draft opens MFS without a
                // "next" event.
                if (draft.type == Content.Type.POLL) {
                    extra.put("create_poll_source", draft.source);
                    extra.put("create_poll_duration", "" + (System.currentTimeMillis() - startTime) / 1000);
                    Analytics.getInstance().track("create_poll.next", extra, true);
                } else if (draft.type == Content.Type.IMAGE) {
                    extra.put("create_image_source", draft.source);
                    extra.put("create_image_duration", "" + (System.currentTimeMillis() - startTime) / 1000);
                    Analytics.getInstance().track("create_image.next", extra, true);
                } else if (draft.type == Content.Type.LINK) {
                    extra.put("create_link_source", draft.source);
                    extra.put("create_link_duration", "" + (System.currentTimeMillis() - startTime) / 1000);
                    Analytics.getInstance().track("create_link.next", extra, true);
                }
            } else {
                sendToChatThread(draft);
            }
        }
    }

    /**
     * With a draft, pushes the preview onto the back stack with the timeout and transition from
     * the event. With a null draft, finishes with RESULT_OK and an empty result intent.
     */
    private void showPreview(int timeout, boolean useTransition) {
        if (draft != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, CreateContentPreviewFragment.newInstance(draft, timeout, useTransition))
                    .addToBackStack(null)
                    .commit();
        } else {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * CLEAR_TOP together with finish leaves the chat on top without this activity below it.
     */
    protected void openChat(String contextId) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.setAction(ChatActions.ACTION_OPEN_CHAT);
        intent.putExtra("contactId", contextId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
    }

    /**
     * Opens the tutorial main page class, asking it to show that contact's chat. This activity
     * finishes.
     */
    protected void openMainPageWithContact(String contactId) {
        Intent intent = new Intent(this, MainActivity.getTutorialActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(MainPageExtras.ACTION_OPEN);
        intent.putExtra("contactId", contactId);
        intent.putExtra(MainPageExtras.EXTRA_OPEN_CHAT, true);

        startActivity(intent);
        finish();
    }

    protected void openMainPage() {
        Intent intent = new Intent(this, MainActivity.getTutorialActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(MainPageExtras.ACTION_OPEN);
        intent.putExtra(MainPageExtras.EXTRA_OPEN_FEED, true);

        startActivity(intent);
        finish();
    }

    /**
     * Acts only while the preview is in the content container; from any other screen, Send does
     * nothing.
     */
    private void sendContent() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment instanceof CreateContentPreviewFragment) {
            CreateContentPreviewFragment preview = (CreateContentPreviewFragment) fragment;
            final ContentDraft draft = preview.getDraftWithExpiration();
            final boolean shareToFacebook = isFacebookConnected();
            // A new contentId is assigned before the job is enqueued. The same id builds the
            // public page URL used for Facebook.
            draft.contentId = ContentRepository.newContentId();
            long expiration = draft.getExpiration();
            final boolean shareToOneFeed = preview.canPublish();
            final List<String> userRecipients = draft.appContactIds;
            final List<String> phoneRecipients = draft.addressBookContactIds;
            // Stores the value read from getExpiration into the expiration field before the job is
            // queued.
            draft.expiration = expiration;
            // Privacy choice. If the preview allows publishing, the content is PUBLIC. Otherwise
            // any phone recipient makes it INVITE, and only app contacts give PRIVATE. Example:
            // publishing off, 2 app contacts and 1 phone contact gives INVITE.
            draft.privacy = shareToOneFeed
                    ? Content.Privacy.PUBLIC
                    : phoneRecipients.size() > 0
                        ? Content.Privacy.INVITE
                        : Content.Privacy.PRIVATE;

            if ((userRecipients.size() + phoneRecipients.size()) == 1) {
                if (userRecipients.size() == 1) {
                    String contactId = userRecipients.get(0);
                } else if (phoneRecipients.size() == 1) {
                    String contactId = phoneRecipients.get(0);
                }
            }

            // The job is enqueued before any navigation or Facebook post. The Facebook post does
            // not wait for the job's result.
            App.getInstance().getRequestQueue().enqueue(new SendContentJob(draft, SendOrigin.MAIN));
            // sendContent is reached from onOptionsItemSelected on the UI thread, so runOnUiThread
            // runs this Runnable at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Facebook sharing happens only for public content when the user is bound to
                    // Facebook and a current access token exists.
                    if (shareToOneFeed && shareToFacebook) {
                        String caption = null;
                        String message = null;
                        String name = null;
                        String description = null;

                        String title = App.getInstance().getCurrentUser().name;
                        // The default link is the content's public page: the configured web URL,
                        // then "pub/", then the contentId.
                        String url = AppConfigHolder.getInstance().getWebUrl() + "pub/" + draft.contentId;
                        String picture = null;

                        switch (draft.type) {
                            case POLL:
                                caption = getString(R.string.s_share_link_caption);
                                name = getString(R.string.s_share_post_poll_title, title);
                                description = getString(R.string.s_share_post_poll_cta);
                                // The first IMAGE option supplies the picture, and the loop stops
                                // there. A poll with only text options shares no picture.
                                List<ContentDraft.PollOptionData> options = draft.pollData.options;
                                for (ContentDraft.PollOptionData option : options) {
                                    if (option.type == Content.PollOptionType.IMAGE) {
                                        picture = option.image.getSource();
                                        break;
                                    }
                                }
                                message = draft.pollData.question;
                                break;
                            case IMAGE:
                                int count = draft.imageData.images.size();
                                caption = getString(R.string.s_share_link_caption);
                                // A count above 1 picks the plural title. The user name and the
                                // count, as a string, are the format arguments.
                                name = getString(count > 1
                                        ? R.string.s_share_image_title_n
                                        : R.string.s_share_post_title, title, String.valueOf(count));
                                description = count == 1
                                        ? getString(R.string.s_share_post_image_1_description)
                                        : getString(R.string.s_share_post_image_n_description);
                                picture = draft.imageData.images.get(0).getSource();
                                message = TextUtils.isEmpty(draft.imageData.text) ? null : draft.imageData.text;
                                break;
                            case LINK:
                                // A link shares the link itself. Caption, name and description
                                // stay null, so postToFacebook leaves them out.
                                url = draft.linkData.url;
                                message = TextUtils.isEmpty(draft.linkData.description) ? null : draft.linkData.description;
                                break;
                            case TEXT:
                                // Text appends the public URL to the message and clears the link
                                // parameter.
                                message = draft.imageData.text + "\n\n" + url;
                                url = null;
                                break;
                            default:
                                // Any other type returns from run, which skips navigation and the
                                // send analytics below.
                                return;
                        }

                        final String finalMessage = message;
                        final String finalUrl = url;
                        final String finalCaption = caption;
                        final String finalName = name;
                        final String finalDescription = description;

                        // Pictures that are not yet hosted on the web are uploaded before posting
                        if (picture == null || UrlHelper.isWebUrl(picture)) {
                            postToFacebook(finalMessage, finalUrl, finalCaption, finalName, finalDescription, picture);
                            // After posting: an external launch with exactly one recipient opens
                            // that chat, and every other case opens the feed. This path does not
                            // use openMainPageWithContact.
                            if (externalLaunch && userRecipients.size() + phoneRecipients.size() == 1) {
                                openChat(userRecipients.size() == 0 ? phoneRecipients.get(0) : userRecipients.get(0));
                            } else {
                                openMainPage();
                            }
                        } else {
                            // A local picture is uploaded first. The progress dialog stays up
                            // until onPostExecute, which posts with whatever link the upload
                            // returned.
                            showProgressDialog(R.string.t_social_sharing);

                            final String localPicture = picture;
                            new AsyncTask<Void, Void, String>() {
                                @Override
                                protected String doInBackground(Void... params) {
                                    // The upload runs on AsyncTask's thread pool, off the UI
                                    // thread.
                                    return ImageUploader.upload(localPicture);
                                }

                                @Override
                                protected void onPostExecute(final String imageLink) {
                                    dismissProgressDialog();
                                    postToFacebook(finalMessage, finalUrl, finalCaption, finalName, finalDescription, imageLink);
                                    if (externalLaunch && userRecipients.size() + phoneRecipients.size() == 1) {
                                        openChat(userRecipients.size() == 0 ? phoneRecipients.get(0) : userRecipients.get(0));
                                    } else {
                                        openMainPage();
                                    }
                                }
                            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        // Without Facebook: an external launch with one recipient opens the chat
                        // directly. A non-external send with one recipient opens the main page at
                        // that contact's chat. Any other recipient count opens the feed.
                        if (externalLaunch && userRecipients.size() + phoneRecipients.size() == 1) {
                            openChat(userRecipients.size() == 0 ? phoneRecipients.get(0) : userRecipients.get(0));
                        } else {
                            if ((userRecipients.size() + phoneRecipients.size()) == 1) {
                                String contact = "";
                                if (userRecipients.size() > 0) {
                                    contact = userRecipients.get(0);
                                } else if (phoneRecipients.size() > 0) {
                                    contact = phoneRecipients.get(0);
                                }
                                openMainPageWithContact(contact);
                            } else {
                                openMainPage();
                            }
                        }
                    }

                    // logContentSent returns "" for TEXT and other types, and that value is sent
                    // as content_type.
                    String contentType = logContentSent(draft);
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("content_type", contentType);
                    extra.put("recipient_count", "" + (userRecipients.size() + phoneRecipients.size()));
                    extra.put("in_app_recipient_count", "" + userRecipients.size());
                    extra.put("out_app_recipient_count", "" + phoneRecipients.size());
                    extra.put("post_to_public", shareToOneFeed ? "1" : "0");
                    // Converts milliseconds to whole minutes. Example: 86,400,000 / 1000 / 60 =
                    // 1440.
                    extra.put("expiration_time", "" + draft.expiration / 1000 / 60);
                    Analytics.getInstance().track("content_preview.send", extra, true);
                }
            });
        }
    }

    /**
     * Keeps an existing contentId and otherwise assigns a new one. It then enqueues the job and
     * opens the chat for contextId. openChat calls finish, but logContentSent still runs right
     * after it in this method.
     */
    private void sendToChatThread(ContentDraft draft) {
        if (TextUtils.isEmpty(draft.contentId)) {
            draft.contentId = ContentRepository.newContentId();
        }
        App.getInstance().getRequestQueue().enqueue(new SendContentJob(draft, SendOrigin.CHAT_THREAD));
        openChat(contextId);
        logContentSent(draft);
    }

    private void postToFacebook(final String message, final String link, final String linkCaption,
                                final String name, final String description, final String picture) {
        // Posts to the user's own feed with the current access token. The callback only shows a
        // success or failure toast.
        GraphRequest request = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/feed", null, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    showToast(R.string.e_unable_reach_social_network);
                } else {
                    showToast(R.string.t_post_to_facebook_successful);
                }
            }
        });

        // Only non-null values are put in the request's parameter bundle, which is then set back
        // on the request.
        Bundle bundle = request.getParameters();
        if (message != null) bundle.putString("message", message);
        if (link != null) bundle.putString("link", link);
        if (linkCaption != null) bundle.putString("link_caption", linkCaption);
        if (name != null) bundle.putString("name", name);
        if (description != null) bundle.putString("description", description);
        if (picture != null) bundle.putString("picture", picture);

        request.setParameters(bundle);

        request.executeAsync();
    }

    /**
     * Tracks a per-type "send" event and returns the type label. Each image is counted by origin
     * code: 11 adds to album, 12 to camera and 10 to web. An image with any other origin counts
     * only toward the total.
     */
    private String logContentSent(ContentDraft draft) {
        String contentType = "";
        HashMap<String, String> extra = new HashMap<>();
        if (draft.type == Content.Type.POLL) {
            ContentDraft.PollData pollData = draft.pollData;
            int options = 0;
            int images = 0;
            int albumImages = 0;
            int cameraImages = 0;
            int webImages = 0;
            for (ContentDraft.PollOptionData pollOptionData: pollData.options) {
                // Any option that is not an IMAGE option is counted as a text option.
                if (pollOptionData.type == Content.PollOptionType.IMAGE) {
                    images++;
                    if (pollOptionData.image.getOrigin() == 11) {
                        albumImages++;
                    } else if (pollOptionData.image.getOrigin() == 12) {
                        cameraImages++;
                    } else if (pollOptionData.image.getOrigin() == 10) {
                        webImages++;
                    }
                } else {
                    options++;
                }
            }
            extra.put("option_count", "" + pollData.options.size());
            extra.put("text_option_count", "" + options);
            extra.put("image_option_count", "" + images);
            extra.put("web_image_option_count", "" + webImages);
            extra.put("camera_image_option_count", "" + cameraImages);
            extra.put("album_image_option_count", "" + albumImages);
            // Reports "1" when the question exactly equals the default question string.
            extra.put("default_question",
                            pollData.question.equals(getString(R.string.p12_question_default))? "1" : "0");
            extra.put("question_character_count", "" + pollData.question.length());
            extra.put("create_poll_duration", "" + (System.currentTimeMillis() - startTime) / 1000);
            extra.put("gif_option_count", String.valueOf(draft.gifCount()));
            Analytics.getInstance().track("create_poll.send", extra, true);
            contentType = "poll";
        } else if (draft.type == Content.Type.IMAGE) {
            ContentDraft.ImageData imageData = draft.imageData;
            int web = 0, album = 0, camera = 0;
            for (WebFile file: imageData.images) {
                if (file.getOrigin() == 11) {
                    album++;
                } else if (file.getOrigin() == 12) {
                    camera++;
                } else if (file.getOrigin() == 10) {
                    web++;
                }
            }
            extra.put("image_count", "" + imageData.images.size());
            extra.put("web_image_count", "" + web);
            extra.put("camera_image_count", "" + camera);
            extra.put("album_image_count", "" + album);
            // An empty or null text is reported as "0" characters.
            extra.put("text_character_count", TextUtils.isEmpty(imageData.text) ? "0" : "" + imageData.text.length());
            extra.put("create_image_duration", "" + (System.currentTimeMillis() - startTime) / 1000);
            extra.put("gif_option_count", String.valueOf(draft.gifCount()));
            Analytics.getInstance().track("create_image.send", extra, true);
            contentType = "image";
        } else if (draft.type == Content.Type.LINK) {
            ContentDraft.LinkData linkData = draft.linkData;
            extra.put("description_character_count",
                                TextUtils.isEmpty(linkData.description) ? "0" : "" + linkData.description.length());
            extra.put("create_link_source", draft.source);
            extra.put("url_auto_fill", linkData.fromClipboard? "1" : "0");
            extra.put("create_link_duration", "" + (System.currentTimeMillis() - startTime) / 1000);
            Analytics.getInstance().track("create_link.send", extra, true);
            contentType = "link";
        }

        return contentType;
    }

    private boolean isFacebookConnected() {
        // Sharing needs both the user's Facebook binding and a current access token; either one
        // missing gives false.
        boolean isFacebookBound = App.getInstance().getCurrentUser().isFBBound();
        AccessToken token = AccessToken.getCurrentAccessToken();
        return isFacebookBound && token != null;
    }

}
