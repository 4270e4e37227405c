/*
 * Keeps the content preview screen in step with a ContentPreviewPresenter. setPresenter registers
 * a property callback on it, and each change re-runs apply, which sets the preview text, the
 * expiration label, the discussion switch's enabled state and both switches' checked states.
 * Clicks on the expiration button go to the presenter with the clicked view. Only one presenter is
 * registered at a time; switching presenters unregisters the old one first.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.ContentCreation.ContentPreviewPresenter;
import co.s12e.one.v2.images.SESimpleDraweeView;

/**
 * The binding of res/layout/fragment_create_content_preview.xml (class name ContentPreviewBinding;
 * written by hand, generated in a real build): text, expiration label and switches follow the
 * presenter; the expiration button calls it (the fragment listens to the switches).
 */
public class ContentPreviewBinding extends ViewsOnlyBinding {
    public final SESimpleDraweeView previewImage;
    public final TextView pollText;
    public final TextView previewText;
    public final RecyclerView contactList;
    public final SwitchCompat discussionSwitch;
    public final SwitchCompat postPublicSwitch;
    public final TextView expirationButton;
    private ContentPreviewPresenter presenter;

    /**
     * Ignores which property changed and refreshes every bound view.
     */
    private final Observable.OnPropertyChangedCallback changed = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            apply();
        }
    };

    public ContentPreviewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        previewImage = root.findViewById(R.id.preview_image);
        pollText = root.findViewById(R.id.poll_text);
        previewText = root.findViewById(R.id.preview_text);
        contactList = root.findViewById(R.id.contact_list);
        discussionSwitch = root.findViewById(R.id.discussion_switch);
        postPublicSwitch = root.findViewById(R.id.post_public_switch);
        expirationButton = root.findViewById(R.id.expiration_button);
        expirationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.onExpirationClicked(v);
                }
            }
        });
    }

    public ContentPreviewPresenter getPresenter() {
        return presenter;
    }

    public void setPresenter(ContentPreviewPresenter presenter) {
        // Removing the callback from the old presenter first stops it from calling apply on this
        // binding after it has been replaced.
        if (this.presenter != null) {
            this.presenter.removeOnPropertyChangedCallback(changed);
        }
        this.presenter = presenter;
        if (presenter != null) {
            presenter.addOnPropertyChangedCallback(changed);
        }
        // Run once here, so the views show the new presenter's state right away.
        apply();
    }

    private void apply() {
        // A null presenter leaves the views unchanged.
        if (presenter == null) {
            return;
        }
        previewText.setText(presenter.getText());
        expirationButton.setText(presenter.getExpiration());
        // isCommentsEnabled decides only whether the switch can be touched, while isOpenComments
        // decides whether it is checked, so the switch can show as checked yet be disabled.
        discussionSwitch.setEnabled(presenter.isCommentsEnabled());
        // The switch is written only when it differs from the presenter, so a state the user has
        // just set, and the presenter already holds, is left alone.
        if (discussionSwitch.isChecked() != presenter.isOpenComments()) {
            discussionSwitch.setChecked(presenter.isOpenComments());
        }
        if (postPublicSwitch.isChecked() != presenter.isPostPublic()) {
            postPublicSwitch.setChecked(presenter.isPostPublic());
        }
    }
}
