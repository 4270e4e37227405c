package co.s12e.one.v2.features.ContentCreation;

import android.databinding.BaseObservable;

/**
 * The post editor's text (binding variable "helper" of fragment_create_post). setText with notify
 * pushes the text into the field; without, it only follows the field's edits.
 */
public class PostTextHelper extends BaseObservable {
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text, boolean notify) {
        this.text = text == null ? "" : text;
        if (notify) {
            notifyChange();
        }
    }
}
