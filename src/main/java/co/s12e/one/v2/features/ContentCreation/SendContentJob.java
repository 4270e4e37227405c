/*
 * The constructor builds its own draft from the caller's, fills in a missing content id and
 * source, and starts the local insert right away. getBody, run later by the queue, waits for that
 * insert, uploads pictures that are not yet web URLs and builds the JSON. onSuccess hands the
 * server's copy to ContentStore and posts ContentAddEvent. onFailure marks the local copy as
 * failed and posts a one-item ContentSendFailureEvent. upload rewrites each picture's source to
 * its uploaded URL, so a later getBody call skips pictures that are already web URLs.
 */
package co.s12e.one.v2.features.ContentCreation;

import android.text.TextUtils;

import co.s12e.one.data.ContentRepository;
import co.s12e.one.logging.Logger;
import co.s12e.one.v2.events.ContentSendFailureEvent;
import co.s12e.one.v2.feed.ui.items.events.ContentAddEvent;
import co.s12e.one.v2.helpers.origin.SendOrigin;
import co.s12e.one.v2.model.AddressBookContact;
import co.s12e.one.v2.model.AddressBookPhoneNumber;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.ContactStore;
import co.s12e.one.v2.model.ContentDraft;
import co.s12e.one.v2.model.ContentSendFailureInfo;
import co.s12e.one.v2.model.ContentStore;
import co.s12e.one.v2.model.WebFile;
import co.s12e.one.utils.ImageUploader;
import co.s12e.one.v2.helpers.UrlHelper;
import co.s12e.one.v2.network.BackendRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

import async.AsyncResult;

/**
 * Sends a composed content: it is stored locally at once (shown as sending), then posted to the
 * backend (POST contents) with its recipients; the server's copy marks it sent, a failure marks it
 * failed (ContentSendFailureEvent). Run by the request queue.
 */
public class SendContentJob extends BackendRequest {
    private static final String TAG = "SendContentJob";

    private final ContentDraft draft;
    private final SendOrigin origin;
    /**
     * Handle on the local insert started in the constructor. getBody blocks on it, so the row
     * exists before a server answer can update it.
     */
    private final AsyncResult<Content> stored;

    public SendContentJob(ContentDraft draft, SendOrigin origin) {
        this.draft = new ContentDraft(draft);
        this.origin = origin;
        if (TextUtils.isEmpty(this.draft.contentId)) {
            // An id is generated only when the draft has none; a draft that already carries an id
            // keeps it, and with it the matching local row.
            this.draft.contentId = ContentRepository.newContentId();
        }
        if (TextUtils.isEmpty(this.draft.source)) {
            this.draft.source = origin.stringValue();
        }
        // The insert starts here, when the job is created, rather than when the queue later runs
        // it.
        stored = ContentStore.createFromDraft(this.draft, true);
    }

    public String getContentId() {
        return draft.contentId;
    }

    @Override
    protected String getPath() {
        return "contents";
    }

    @Override
    protected JSONObject getBody() throws Exception {
        // the local copy must exist before the answer updates it
        stored.toBlocking().first();
        // pictures on this device go into the backend's store first, so the recipients can see them
        if (draft.imageData != null) {
            // If any upload fails it throws, which aborts getBody and so the whole send.
            for (WebFile image : draft.imageData.images) {
                upload(image);
            }
        }
        if (draft.pollData != null) {
            for (ContentDraft.PollOptionData option : draft.pollData.options) {
                // A poll option without an image passes null, which upload skips.
                upload(option.image);
            }
        }
        JSONObject body = new JSONObject();
        body.put("id", draft.contentId);
        body.put("type", draft.type.stringValue());
        body.put("content", draft.getContentBody());
        body.put("recipients", recipients(draft.appContactIds, draft.addressBookContactIds));
        // A zero or negative expiration leaves the key out of the body.
        if (draft.expiration > 0) {
            body.put("expiration", draft.expiration);
        }
        body.put("privacy", draft.privacy.intValue());
        body.put("open_comments", draft.openComments);
        return body;
    }

    @Override
    protected void onSuccess(JSONObject response) throws Exception {
        ContentStore.contentCreateSucceed(draft.contentId, response.getJSONObject("content")).toBlocking().first();
        Logger.getInstance().info(TAG, "sent %s from %s", draft.contentId, origin.stringValue());
        EventBus.getDefault().post(new ContentAddEvent(draft.contentId));
    }

    @Override
    protected void onFailure(int code, String message) {
        // Base failure handling runs first. A missing local row only logs a warning, so the
        // failure event below is still posted.
        super.onFailure(code, message);
        try {
            ContentStore.contentCreateFailed(draft.contentId).toBlocking().first();
        } catch (RuntimeException e) {
            Logger.getInstance().warn(TAG, "no local copy of %s: %s", draft.contentId, e.getMessage());
        }
        // A single entry carrying this content's id and type.
        List<ContentSendFailureInfo> failures = Collections.singletonList(
                new ContentSendFailureInfo(draft.contentId, null, draft.type));
        EventBus.getDefault().post(new ContentSendFailureEvent(failures));
    }

    private static void upload(WebFile image) throws Exception {
        // Skips null pictures, empty sources and sources that are already web URLs, so only
        // sources that are not web URLs get uploaded.
        if (image == null || TextUtils.isEmpty(image.getSource()) || UrlHelper.isWebUrl(image.getSource())) {
            return;
        }
        String url = ImageUploader.upload(image.getSource());
        if (url == null) {
            // A null URL from the uploader becomes an exception, which stops the send.
            throw new Exception("can't upload " + image.getSource());
        }
        // Overwrites the source on the draft's own WebFile, so the body built afterwards carries
        // the uploaded URL.
        image.setSource(url);
    }

    /**
     * The recipients as the backend takes them: app users by id, address-book contacts by their
     * first phone number ("+..."); ids already in phone form are kept.
     */
    public static JSONArray recipients(List<String> appContactIds, List<String> addressBookContactIds) {
        JSONArray recipients = new JSONArray();
        if (appContactIds != null) {
            for (String id : appContactIds) {
                // App user ids go into the array unchanged.
                recipients.put(id);
            }
        }
        if (addressBookContactIds != null) {
            for (String id : addressBookContactIds) {
                // An id that starts with AddressBookContact.PHONE_NUMBER_PREFIX is already a
                // number and is sent as is, with no store lookup.
                if (id.startsWith(AddressBookContact.PHONE_NUMBER_PREFIX)) {
                    recipients.put(id);
                    continue;
                }
                // Blocks until the store answers, once for each address-book id that is not
                // already a number.
                AddressBookContact contact = ContactStore.getAddressBookContactByAppId(id).toBlocking().first();
                if (contact != null && contact.phoneNumbers != null && !contact.phoneNumbers.isEmpty()) {
                    AddressBookPhoneNumber number = contact.phoneNumbers.get(0);
                    // Uses the contact's first number, preferring its full form and falling back
                    // to the raw form when the full form is empty. A contact that is not found or
                    // has no numbers is left out, so the array can be shorter than the two lists
                    // combined.
                    recipients.put(TextUtils.isEmpty(number.fullNumber) ? number.rawNumber : number.fullNumber);
                }
            }
        }
        return recipients;
    }
}
