/*
 * Shows one picture full screen as a pager page. newInstance stores the WebFile in the arguments,
 * onCreate reads it back, and onCreateView loads the image given by picture.getThumbnailOrSource()
 * into the binding's image view.
 */
package co.s12e.one.v2.features.ImagePicker;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.databinding.ImagePickerViewerFragmentBinding;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.ImageRequestBuilder;
import co.s12e.one.v2.model.WebFile;
import co.s12e.one.v2.view.activity.BaseFragment;

/**
 * The picture travels as a Parcelable argument, so it comes back with the arguments when the
 * fragment is recreated.
 */
public class ImagePickerViewerFragment extends BaseFragment { private static final String EXTRA_WEB_FILE = "extra_picture";
    private WebFile picture;
    private ImagePickerViewerFragmentBinding binding;

    public static ImagePickerViewerFragment newInstance(WebFile webFile) {
        ImagePickerViewerFragment fragment = new ImagePickerViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_WEB_FILE, webFile);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            picture = getArguments().getParcelable(EXTRA_WEB_FILE);
        }
    }

    /**
     * picture is set only when arguments exist, and instances built through newInstance always
     * have them.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_image_picker_viewer, container, false);
        ImageLoader.load(binding.image, ImageRequestBuilder.newBuilder()
                        .setSource(picture.getThumbnailOrSource())
                        .build()
        );
        return binding.getRoot();
    }
}
