package co.s12e.one.v2.features.ImagePicker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.s12e.one.R;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.ImageRequestBuilder;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.WebFile;
import co.s12e.one.tutorial.TutorialController;
import co.s12e.one.tutorial.event.CreateContentTutorialImageWebHideSearch;
import co.s12e.one.tutorial.event.CreateContentTutorialImageWebShowSearch;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The grid of ImagePickerFragment: first the placeholder tiles (the camera, then the web image
 * search), then the pictures taken or found meanwhile, then the device album. A tap on a picture
 * opens the viewer over the pictures (request 1337), a tap on its mark selects or deselects it
 * (up to canSelectMore); the camera tile takes a photo into ImagePickerFragment.cameraFile (1338)
 * and the web tile opens SearchImageActivity (1339). A selection goes to the host through
 * ImagePickerCallbacks.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.PictureHolder> {
    public static final int REQUEST_VIEWER = 1337;
    public static final int REQUEST_CAMERA = 1338;
    public static final int REQUEST_WEB_SEARCH = 1339;

    private static final int MAX_POLL_PICTURES = 4;
    private static final int MAX_POST_PICTURES = 9;

    /** Posted when a picture joins the selection by a tap in the grid. */
    public static class PictureEvent {
        private final WebFile picture;

        public PictureEvent(WebFile picture) {
            this.picture = picture;
        }

        public WebFile getPicture() {
            return picture;
        }
    }

    private final ImagePickerFragment fragment;
    private final int placeholderCount;
    private final ArrayList<WebFile> pictures = new ArrayList<>();
    private final ArrayList<WebFile> selected;
    private final Content.Type contentType;
    private boolean dragging;

    public ImagePickerAdapter(ImagePickerFragment fragment, ArrayList<WebFile> placeholders, Content.Type contentType, ArrayList<WebFile> selected) {
        this.fragment = fragment;
        this.placeholderCount = placeholders.size();
        this.pictures.addAll(placeholders);
        this.contentType = contentType;
        this.selected = selected != null ? selected : new ArrayList<WebFile>();
    }

    /** Whether one more picture may join the selection of a content of this type. */
    public static boolean canSelectMore(List<WebFile> selected, Content.Type type) {
        int count = selected == null ? 0 : selected.size();
        return count < (type == Content.Type.POLL ? MAX_POLL_PICTURES : MAX_POST_PICTURES);
    }

    public Collection<WebFile> getSelectedPictures() {
        return selected;
    }

    /** Adds the picture to the selection (the host was told already); shows its mark. */
    public void addPicture(WebFile picture) {
        if (!selected.contains(picture)) {
            selected.add(picture);
        }
        notifyPictureChanged(picture);
    }

    /** Puts a picture into the grid at index, counted after the placeholder tiles. */
    public void insertPicture(WebFile picture, int index) {
        int position = Math.min(placeholderCount + Math.max(0, index), pictures.size());
        pictures.add(position, picture);
        notifyItemInserted(position);
    }

    /** Selects the picture, if there is room, and tells the host. */
    public void selectPicture(WebFile picture, View view) {
        if (selected.contains(picture)) {
            return;
        }
        if (!canSelectMore(selected, contentType)) {
            Toast.makeText(fragment.getActivity(), R.string.l_error_quantity, Toast.LENGTH_LONG).show();
            return;
        }
        selected.add(picture);
        callbacks().onPictureSelected(picture);
        notifyPictureChanged(picture);
    }

    /** Takes the picture out of the selection and tells the host. */
    public void deselectPicture(WebFile picture, View view) {
        if (selected.remove(picture)) {
            callbacks().onPictureDeselected(picture);
        }
        notifyPictureChanged(picture);
    }

    /** Keeps the first count tiles (placeholders and pictures taken) and drops the album. */
    public void truncate(int count) {
        if (count < pictures.size()) {
            pictures.subList(Math.max(count, placeholderCount), pictures.size()).clear();
            notifyDataSetChanged();
        }
    }

    /** Adds a picture of the device album, by its file path. */
    public void addPath(String path) {
        if (path == null) {
            return;
        }
        WebFile picture = WebFile.createWebFileFromSource(path);
        picture.setOrigin(WebFile.IMAGE_TYPE_ALBUM);
        pictures.add(picture);
        notifyItemInserted(pictures.size() - 1);
    }

    /** Redraws the picture's tile, e.g. after the host added it. */
    public void refreshPicture(WebFile picture) {
        notifyPictureChanged(picture);
    }

    /** While the sheet is dragged taps are ignored. */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    private void notifyPictureChanged(WebFile picture) {
        int position = pictures.indexOf(picture);
        if (position >= 0) {
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    private ImagePickerFragment.ImagePickerCallbacks callbacks() {
        return (ImagePickerFragment.ImagePickerCallbacks) fragment.getActivity();
    }

    @Override
    public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PictureHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_image_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(final PictureHolder holder, int position) {
        final WebFile picture = pictures.get(position);
        if (position < placeholderCount) {
            holder.image.setImageDrawable(null);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(position == 0 ? R.string.l_picker_camera : R.string.t_web_image_search);
            holder.check.setVisibility(View.GONE);
            // the web image search tutorial points at the web tile until the tile is used
            if (position != 0 && TutorialController.getInstance().getImageWebSearchTutorial().isEnabled()) {
                EventBus.getDefault().post(new CreateContentTutorialImageWebShowSearch(holder.itemView));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!dragging) {
                        if (holder.getAdapterPosition() == 0) {
                            openCamera();
                        } else {
                            openWebSearch();
                        }
                    }
                }
            });
            return;
        }
        holder.label.setVisibility(View.GONE);
        holder.check.setVisibility(View.VISIBLE);
        ImageLoader.load(holder.image, ImageRequestBuilder.newBuilder()
                .setScale(0.5F)
                .enableResize()
                .setSource(picture.getThumbnailOrSource())
                .build());
        boolean isSelected = selected.contains(picture);
        holder.check.setSelected(isSelected);
        holder.check.setBackgroundColor(isSelected ? fragment.getResources().getColor(R.color.accent_green) : Color.argb(0x66, 0, 0, 0));
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dragging) {
                    return;
                }
                if (selected.contains(picture)) {
                    deselectPicture(picture, v);
                } else if (canSelectMore(selected, contentType)) {
                    selected.add(picture);
                    notifyPictureChanged(picture);
                    EventBus.getDefault().post(new PictureEvent(picture));
                } else {
                    Toast.makeText(v.getContext(), R.string.l_error_quantity, Toast.LENGTH_LONG).show();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dragging) {
                    openViewer(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    private void openViewer(int position) {
        if (position < 0) {
            return;
        }
        fragment.startActivityForResult(ImagePickerViewerActivity.createIntent(fragment.getActivity(), new ArrayList<>(pictures),
                position, new ArrayList<>(selected), contentType), REQUEST_VIEWER);
    }

    private void openCamera() {
        File directory = fragment.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = fragment.getActivity().getCacheDir();
        }
        directory.mkdirs();
        ImagePickerFragment.cameraFile = new File(directory, "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImagePickerFragment.cameraFile));
        try {
            fragment.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), R.string.t_service_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void openWebSearch() {
        EventBus.getDefault().post(new CreateContentTutorialImageWebHideSearch());
        Intent intent = new Intent(fragment.getActivity(), SearchImageActivity.class);
        intent.putExtra("source", contentType == Content.Type.POLL ? "poll" : "post");
        fragment.startActivityForResult(intent, REQUEST_WEB_SEARCH);
    }

    static class PictureHolder extends RecyclerView.ViewHolder {
        final SESimpleDraweeView image;
        final TextView label;
        final TextView check;

        PictureHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_view);
            label = itemView.findViewById(R.id.picker_label);
            check = itemView.findViewById(R.id.select_check);
        }
    }
}
