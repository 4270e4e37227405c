package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

import co.s12e.one.R;
import co.s12e.one.v2.images.SESimpleDraweeView;

/**
 * The binding of res/layout/fragment_image_picker_viewer.xml (written by hand; generated in a real build).
 */
public class ImagePickerViewerFragmentBinding extends ViewsOnlyBinding {
    public final SESimpleDraweeView image;

    public ImagePickerViewerFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        image = root.findViewById(R.id.image);
    }
}
