/*
 * Keeps the post editor's text field showing a PostTextHelper's text. setHelper moves the property
 * callback to the new helper and applies at once, and every change notification re-runs apply. The
 * images RecyclerView and the image picker container are only exposed for other code to fill.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.Observable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import co.s12e.one.R;
import co.s12e.one.v2.features.ContentCreation.PostTextHelper;

/**
 * The binding of res/layout/fragment_create_post.xml (written by hand; generated in a real build):
 * the text field shows helper.text.
 */
public class FragmentCreatePostBinding extends ViewsOnlyBinding {
    public final EditText postEditText;
    public final RecyclerView imagesRecycler;
    public final View imagePickerContainer;
    private PostTextHelper helper;

    private final Observable.OnPropertyChangedCallback changed = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            apply();
        }
    };

    public FragmentCreatePostBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        postEditText = root.findViewById(R.id.post_edit_text);
        imagesRecycler = root.findViewById(R.id.images_recycler);
        imagePickerContainer = root.findViewById(R.id.image_picker_container);
    }

    public PostTextHelper getHelper() {
        return helper;
    }

    public void setHelper(PostTextHelper helper) {
        if (this.helper != null) {
            this.helper.removeOnPropertyChangedCallback(changed);
        }
        this.helper = helper;
        if (helper != null) {
            helper.addOnPropertyChangedCallback(changed);
        }
        apply();
    }

    private void apply() {
        // A missing helper empties the field.
        String text = helper == null ? "" : helper.getText();
        // Writing only when the text differs avoids resetting the field, and with it the cursor,
        // when the helper reports back what the user typed: after typing "hi", a helper value of
        // "hi" causes no setText.
        if (!TextUtils.equals(postEditText.getText(), text)) {
            postEditText.setText(text);
        }
    }
}
