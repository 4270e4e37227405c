/*
 * A bindable holder for the preview's values. Each setter stores its value and calls notifyChange,
 * so the layout re-reads every getter. The three click methods only forward to the listener.
 * Nothing here validates the values; the screen reads them back through the getters.
 */
package co.s12e.one.v2.features.ContentCreation;

import android.databinding.BaseObservable;
import android.view.View;

/**
 * The preview's state (binding variable "presenter" of fragment_create_content_preview): text,
 * expiration label, discussion and public-post switches. The layout's buttons call the listener.
 */
public class ContentPreviewPresenter extends BaseObservable {
    private final PreviewPresenterListener listener;
    private String text;
    private String expiration;
    private boolean openComments;
    /**
     * Discussion is allowed by default. Turning it off masks the user's choice without erasing it.
     */
    private boolean commentsEnabled = true;
    private boolean facebookBound;
    private boolean postPublic;

    public ContentPreviewPresenter(PreviewPresenterListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        notifyChange();
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
        notifyChange();
    }

    public boolean isOpenComments() {
        // Reports open comments only while comments are enabled. For example, openComments true
        // with commentsEnabled false reads as false. Re-enabling comments brings the earlier true
        // back, because the raw flag is kept.
        return openComments && commentsEnabled;
    }

    public void setOpenComments(boolean openComments) {
        this.openComments = openComments;
        notifyChange();
    }

    public boolean isCommentsEnabled() {
        return commentsEnabled;
    }

    public void setCommentsEnabled(boolean commentsEnabled) {
        this.commentsEnabled = commentsEnabled;
        notifyChange();
    }

    public boolean isFacebookBound() {
        return facebookBound;
    }

    public void setFacebookBound(boolean facebookBound) {
        this.facebookBound = facebookBound;
        notifyChange();
    }

    public boolean isPostPublic() {
        return postPublic;
    }

    public void setPostPublic(boolean postPublic) {
        this.postPublic = postPublic;
        notifyChange();
    }

    /** The content goes to the public feed when the user turned "public post" on. */
    public boolean canPublish() {
        // Returns exactly postPublic; facebookBound and the comment flags have no effect on it.
        return postPublic;
    }

    /**
     * The View argument comes from the layout's click binding and is ignored.
     */
    public void onSendClicked(View view) {
        listener.postContent();
    }

    public void onExpirationClicked(View view) {
        listener.showExpirationPicker();
    }

    public void onFacebookClicked(View view) {
        listener.postToFacebook();
    }

    public interface PreviewPresenterListener {
        void postContent();

        void showExpirationPicker();

        void postToFacebook();

        void onOpenCommentsChanged(View view, boolean isChecked);
    }
}
