/*
 * Keeps url and description both in its own fields and, once setBinding is called, in the two
 * EditTexts. When bound, the getters read from the EditTexts, so the user's typing is seen without
 * text listeners. The setters write to an EditText only when its text differs, which avoids
 * needless setText calls that would reset the cursor.
 */
package co.s12e.one.v2.features.ContentCreation;

import android.databinding.BaseObservable;
import android.text.TextUtils;

import co.s12e.one.databinding.CreateLinkBinding;

/**
 * The link editor's URL and description (binding variable "presenter" of fragment_create_link).
 * Setting a value puts it into its field once the binding is known.
 */
public class LinkPresenter extends BaseObservable {
    private String url = "";
    private String description = "";
    private CreateLinkBinding binding;

    public String getUrl() {
        if (binding != null) {
            url = binding.urlInput.getText().toString();
        }
        return url;
    }

    public void setUrl(String url) {
        // Null becomes "", so getUrl never returns null, even before binding.
        this.url = url == null ? "" : url;
        if (binding != null && !TextUtils.equals(binding.urlInput.getText(), this.url)) {
            binding.urlInput.setText(this.url);
        }
        notifyChange();
    }

    public String getDescription() {
        if (binding != null) {
            description = binding.descriptionInput.getText().toString();
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        if (binding != null && !TextUtils.equals(binding.descriptionInput.getText(), this.description)) {
            binding.descriptionInput.setText(this.description);
        }
        notifyChange();
    }

    /**
     * Values set before the binding existed are pushed into the EditTexts here. This needs a
     * non-null binding and does not call notifyChange.
     */
    public void setBinding(CreateLinkBinding binding) {
        this.binding = binding;
        binding.urlInput.setText(url);
        binding.descriptionInput.setText(description);
    }
}
