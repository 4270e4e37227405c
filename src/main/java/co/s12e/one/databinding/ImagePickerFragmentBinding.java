/*
 * Gives the image picker fragment typed access to its pictures RecyclerView and the pictures
 * header layout, each found once by id when constructed. No variables or listeners are held, so
 * the fragment fills the list itself.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import co.s12e.one.R;

/**
 * The binding of res/layout/fragment_image_picker.xml (written by hand; generated in a real build).
 */
public class ImagePickerFragmentBinding extends ViewsOnlyBinding {
    public final RecyclerView picturesList;
    public final LinearLayout picturesHeader;

    public ImagePickerFragmentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        picturesList = root.findViewById(R.id.pictures_list);
        picturesHeader = root.findViewById(R.id.pictures_header);
    }
}
