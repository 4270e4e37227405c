/*
 * Drives the image viewer's select button from an ImagePickerViewerController. setController
 * stores the controller and passes it to the base class's observe. applyVariables sets the
 * button's selected flag, label and opacity from the controller. Taps on the button go to the
 * controller's onSelectClick; the toolbar and pager are only exposed.
 */
package co.s12e.one.databinding;

import android.databinding.DataBindingComponent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import co.s12e.one.R;
import co.s12e.one.v2.features.ImagePicker.ImagePickerViewerController;

/**
 * The binding of res/layout/image_picker_viewer_activity.xml (written by hand; generated in a real
 * build): variable controller (ImagePickerViewerController) drives the select button.
 */
public class ImagePickerViewerActivityBinding extends ObservingBinding {
    public final Toolbar toolbar;
    public final ViewPager viewPager;
    public final TextView selectButton;

    private ImagePickerViewerController controller;

    public ImagePickerViewerActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        toolbar = root.findViewById(R.id.toolbar);
        viewPager = root.findViewById(R.id.view_pager);
        selectButton = root.findViewById(R.id.select_button);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controller != null) {
                    controller.onSelectClick(v);
                }
            }
        });
    }

    public ImagePickerViewerController getController() {
        return controller;
    }

    public void setController(ImagePickerViewerController controller) {
        this.controller = controller;
        observe(controller);
    }

    @Override
    protected void applyVariables() {
        // With no controller, the button keeps its previous state.
        if (controller == null) {
            return;
        }
        selectButton.setSelected(controller.isSelected());
        selectButton.setText(controller.isSelected() ? R.string.l_picker_selected : R.string.l_picker_select);
        // The button is fully opaque when the image is selected or still selectable; with selected
        // false and selectable false it drops to 0.4. The alpha only dims the button, and taps
        // still reach the controller.
        selectButton.setAlpha(controller.isSelected() || controller.isSelectable() ? 1f : 0.4f);
    }
}
