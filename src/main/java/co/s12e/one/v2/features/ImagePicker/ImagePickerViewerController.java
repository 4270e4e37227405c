package co.s12e.one.v2.features.ImagePicker;

import android.databinding.BaseObservable;
import android.view.View;

/**
 * The select toggle of the picture viewer (bound by image_picker_viewer_activity): whether the
 * picture shown is selected and whether it may be; a tap goes to the listener.
 */
public class ImagePickerViewerController extends BaseObservable {

    public interface SelectListener {
        void onSelectClick(View view);
    }

    private final SelectListener listener;
    private boolean selected;
    private boolean selectable = true;

    public ImagePickerViewerController(SelectListener listener) {
        this.listener = listener;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        notifyChange();
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        notifyChange();
    }

    public void onSelectClick(View view) {
        listener.onSelectClick(view);
    }
}
