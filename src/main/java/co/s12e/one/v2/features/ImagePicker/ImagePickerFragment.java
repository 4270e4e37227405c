/*
 * Presents the device's gallery images in a three-column grid inside a draggable bottom sheet,
 * where pictures are picked for content of a given type. onResume queries MediaStore for the
 * current album and fills the album spinner with the folders it finds, while results of request
 * codes 1337, 1338 and 1339 arrive in onActivityResult and flow through updateSelection into
 * ImagePickerAdapter and the host's callbacks. A touch listener on the grid moves the list's y
 * position between the header's bottom (collapsed) and 0 (expanded), and setSheetVisible slides
 * the host's picker toolbar in and out. Selected and taken pictures are kept across recreation
 * through the saved instance state. The host activity must implement ImagePickerCallbacks, since
 * onCreateView and updateSelection cast it.
 */
package co.s12e.one.v2.features.ImagePicker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import co.s12e.one.R;
import co.s12e.one.databinding.HostActivityBinding;
import co.s12e.one.databinding.ImagePickerFragmentBinding;
import co.s12e.one.v2.features.ContentCreation.CreatePollFragment;
import co.s12e.one.v2.features.ContentCreation.CreatePostFragment;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.WebFile;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.view.activity.BaseFragment;
import co.s12e.one.v2.widgets.GridSpacingDecoration;

import java.io.File;
import java.util.ArrayList;

public class ImagePickerFragment extends BaseFragment {

    /**
     * Implemented by the hosting activity, which receives selection notifications and supplies the
     * binding that holds the picker toolbar, album spinner and close button.
     */
    public interface ImagePickerCallbacks {
        void onPictureSelected(WebFile picture);
        void onPictureDeselected(WebFile picture);
        HostActivityBinding getPickerBinding();
    }
    /**
     * Read by request 1338 in onActivityResult, which turns its path into a WebFile; a null value
     * ends that case early.
     */
    public static File cameraFile;
    /**
     * Current show and hide animations; setSheetVisible replaces each with a new set and checks
     * isRunning so one is not restarted mid-flight.
     */
    private AnimatorSet showAnimator = new AnimatorSet();
    private AnimatorSet hideAnimator = new AnimatorSet();
    private ImagePickerFragmentBinding binding;
    private ImagePickerAdapter adapter;
    private HostActivityBinding hostBinding;
    private ArrayList<WebFile> selectedPictures;
    /**
     * Pictures added by requests 1338 and 1339; they are saved with the state, and their count
     * sets how many leading grid entries loadAlbum keeps.
     */
    private ArrayList<WebFile> takenPictures;
    /**
     * Height given to the header container in setupGrid; the container's bottom is where the list
     * rests when collapsed.
     */
    private int startY;
    private Content.Type contentType;
    private ArrayAdapter<String> albumAdapter;
    /**
     * True while the grid may scroll its own content; the layout manager reads it in
     * canScrollVertically, and the touch listener flips it between scrolling the grid and dragging
     * the sheet.
     */
    private boolean listScrolling = false;
    private String currentAlbum;
    /**
     * Drag state for the touch listener: dragging turns true once a move passes 10 px from
     * touchStartY, the raw y at ACTION_DOWN. lastTouchY and previousTouchY are the last two raw y
     * values seen, with previousTouchY reset to -1 on each down, and their order decides on
     * release whether the last move was upward.
     */
    private boolean dragging = false;
    private float touchStartY;
    private float lastTouchY;
    private float previousTouchY;

    /**
     * The arguments hold startY, the type as its int value and the preselected list; the key
     * "alredaySelected" is also used for the saved state, so it must be spelled the same in both
     * places.
     */
    public static ImagePickerFragment newInstance(int startY, Content.Type contentType, ArrayList<WebFile> picturesSelected) {
        ImagePickerFragment fragment = new ImagePickerFragment();
        Bundle args = new Bundle();
        args.putInt("yStart", startY);
        args.putInt("type", contentType.intValue());
        args.putSerializable("alredaySelected", picturesSelected);
        fragment.setArguments(args);

        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getComponent().inject(this);
        takenPictures = new ArrayList<>();
        // On recreation the selection and taken pictures come from the saved state, which holds
        // the latest values, while startY and type still come from the arguments. On a first start
        // the preselected list comes from the arguments and takenPictures stays empty.
        if (savedInstanceState != null) {
            if (getArguments() != null) {
                if (getArguments().containsKey("yStart")) {
                    startY = getArguments().getInt("yStart");
                }
                if (getArguments().containsKey("type")) {
                    contentType = Content.Type.fromInt(getArguments().getInt("type"));
                }
            }
            if (savedInstanceState.containsKey("alredaySelected")) {
                selectedPictures = (ArrayList<WebFile>) savedInstanceState.getSerializable("alredaySelected");
            }
            if(savedInstanceState.containsKey("picturesTaken"))
                takenPictures = (ArrayList<WebFile>) savedInstanceState.getSerializable("picturesTaken");
        } else {
            if (getArguments() != null) {
                if (getArguments().containsKey("yStart")) {
                    startY = getArguments().getInt("yStart");
                }
                if (getArguments().containsKey("type")) {
                    contentType = Content.Type.fromInt(getArguments().getInt("type"));
                }
                if (getArguments().containsKey("alredaySelected")) {
                    selectedPictures = (ArrayList<WebFile>) getArguments().getSerializable("alredaySelected");
                }
            }
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_image_picker, container, false);
        // The host binding must be fetched before setupAlbumSpinner, which uses its spinner and
        // close button.
        hostBinding = ((ImagePickerCallbacks) getActivity()).getPickerBinding();
        setupAlbumSpinner();
        // setupGrid creates the adapter that loadAlbum fills in onResume.
        setupGrid(binding.picturesList, binding.picturesHeader);
        return binding.getRoot();
    }

    @Override public void onResume() {
        super.onResume();
        // This reloads the current album, or the full album the first time, on every resume.
        // loadAlbum also sets currentAlbum, which the spinner listener compares against.
        loadAlbum(currentAlbum != null ? currentAlbum : getString(R.string.l_album_name_all));
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putSerializable("alredaySelected", selectedPictures);
            outState.putSerializable("picturesTaken", takenPictures);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK leave the selection unchanged.
        if (resultCode != ImagePickerViewerActivity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Carries an ImagePickerViewerActivity.EXTRA_SELECT list as the full new selection.
            // Each returned picture is removed from a copy of the adapter's current selection and
            // selected again; whatever is left in the copy was dropped and is deselected. If the
            // adapter had A and B and the list holds B and C, then B and C end up selected and A
            // is deselected.
            case 1337:
                if (data == null) return;
                ArrayList<WebFile> selectedPictures = data.getParcelableArrayListExtra(ImagePickerViewerActivity.EXTRA_SELECT);
                ArrayList<WebFile> unselectedPictures = new ArrayList<>(adapter.getSelectedPictures());
                if (selectedPictures != null && selectedPictures.size() > 0) {
                    for (WebFile selectedPicture : selectedPictures) {
                        unselectedPictures.remove(selectedPicture);
                        updateSelection(selectedPicture, false);
                    }
                }
                if (unselectedPictures != null && unselectedPictures.size() > 0) {
                    for (WebFile unselectedPicture : unselectedPictures) {
                        adapter.deselectPicture(unselectedPicture, null);
                    }
                }
                break;
            case 1338:
                // Builds a WebFile from the cameraFile path; a null file or a null WebFile ends
                // the case without any change.
                if (cameraFile == null) return;
                WebFile picture = WebFile.createWebFileFromSource(cameraFile.getPath());
                if (picture != null) {
                    updateSelection(picture, true);
                }
                break;
            case 1339:
                if (data == null) return;
                // Reads a WebFile from the "return_result" extra and handles it like a taken
                // picture.
                picture = (WebFile) data.getParcelableExtra("return_result");
                if (picture != null) {
                    updateSelection(picture, true);
                }
                break;
        }
    }

    /**
     * For a new picture (isSelected true) it records the picture in takenPictures, tells the host,
     * and passes it to the adapter through addPicture and insertPicture at index 0. Otherwise it
     * only marks an existing picture selected in the adapter. Either way the options menu is
     * rebuilt so it reflects the new selection.
     */
    private void updateSelection(WebFile picture, boolean isSelected) {
        if (isSelected) {
            takenPictures.add(picture);
            ((ImagePickerCallbacks) getActivity()).onPictureSelected(picture);
            adapter.addPicture(picture);
            adapter.insertPicture(picture, 0);
        } else {
            adapter.selectPicture(picture, null);
        }
        getActivity().invalidateOptionsMenu();
    }

    private void setupAlbumSpinner() {
        // The spinner starts with only the "all" entry; loadAlbum appends each folder name it
        // finds.
        albumAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, new ArrayList<String>());
        albumAdapter.add(getString(R.string.l_album_name_all));
        albumAdapter.setDropDownViewResource(R.layout.spinner_item);
        hostBinding.albumSpinner.setAdapter(albumAdapter);
        hostBinding.albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String albumName = (String) parent.getItemAtPosition(position);
                // Choosing the album that is already shown does not query again.
                if (!currentAlbum.contentEquals(albumName)) {
                    loadAlbum(albumName);
                }
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        hostBinding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button asks the creation fragment in R.id.content to hide the picker;
                // any other fragment there is ignored.
                Fragment content = getActivity().getSupportFragmentManager().findFragmentById(R.id.content);
                if (content instanceof CreatePollFragment) {
                    ((CreatePollFragment) content).hideImagePicker();
                } else if (content instanceof CreatePostFragment) {
                    ((CreatePostFragment) content).hideImagePicker();
                }
            }
        });
    }

    private void setupGrid(final RecyclerView list, final ViewGroup container) {
        int spacing = getResources().getDimensionPixelSize(R.dimen.margin_t1);
        final ViewGroup.LayoutParams containerParams = container.getLayoutParams();
        final ViewGroup.LayoutParams listParams = list.getLayoutParams();
        // Three columns. Horizontal scrolling is off, and vertical scrolling is allowed only while
        // listScrolling is true, so during a sheet drag the grid content stays still while the
        // list view itself moves.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3) {
            @Override public boolean canScrollHorizontally() {
                return false;
            }

            @Override public boolean canScrollVertically() {
                return listScrolling;
            }

            @Override public void scrollToPosition(int position) {
                super.scrollToPosition(position);
            }
        };
        // Two empty WebFile entries start the adapter's list; loadAlbum's truncate keeps a count
        // equal to these two plus the taken pictures before it appends album paths.
        ArrayList<WebFile> placeholders = new ArrayList<>();
        placeholders.add(new WebFile());
        placeholders.add(new WebFile());
        adapter = new ImagePickerAdapter(this, placeholders, contentType, selectedPictures);
        // The header takes startY pixels and the list takes the host's full content height, so the
        // list covers the whole area once its y reaches 0.
        containerParams.height = startY;
        container.setLayoutParams(containerParams);
        listParams.height = ((BaseActivity) getActivity()).getContentHeight();
        list.setLayoutParams(listParams);
        list.setHasFixedSize(true);
        list.setAdapter(adapter);
        list.addItemDecoration(new GridSpacingDecoration(spacing));
        // This interceptor moves the sheet. It returns false in every case, so the RecyclerView
        // still receives each event for clicks and scrolling.
        list.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // The header's bottom edge is the collapsed position and the lower limit for
                // dragging down.
                final int offset = container.getBottom();
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragging = false;
                        adapter.setDragging(false);
                        previousTouchY = -1;
                        // Each gesture starts undragged, with grid scrolling enabled and both
                        // touch baselines at the raw down position.
                        touchStartY = lastTouchY = e.getRawY();
                        listScrolling = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    // On release, a sheet that is not fully open snaps open or shut. If the last
                    // move was upward (lastTouchY < previousTouchY) it opens unless it is in the
                    // bottom fifth; otherwise it opens only when it is already in the top fifth.
                    // With offset 500 the limits are 400 and 100; offset / 5 uses integer
                    // division, so 503 gives the same limits.
                    final float pos = list.getY();
                    if (list.getY() != 0) {
                        if (lastTouchY < previousTouchY) {
                            if (pos < offset / 5 * 4) {
                                expandSheet();
                            } else {
                                collapseSheet();
                            }
                        } else {
                            if (pos < offset / 5) {
                                expandSheet();
                            } else {
                                collapseSheet();
                            }
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE:
                        float currentTouchY = e.getRawY();
                        // moving down
                        if (lastTouchY < currentTouchY) {
                            // Movement under 10 px from the start is ignored until a drag has
                            // begun.
                            if (!dragging && currentTouchY - touchStartY < 10) {
                                break;
                            }
                            dragging = true;
                            adapter.setDragging(true);
                            // Dragging down moves the sheet only when the first grid item is fully
                            // visible, meaning the grid is at its top; otherwise the grid scrolls
                            // normally. The sheet follows the finger with the toolbar hidden, and
                            // it is clamped at offset so it cannot go below the header.
                            listScrolling = layoutManager.findFirstCompletelyVisibleItemPosition() != 0;
                            if (!listScrolling) {
                                float moveOffset = list.getY() + (currentTouchY - lastTouchY);
                                setSheetVisible(false, false);
                                list.setY(moveOffset > offset ? offset : moveOffset);
                            }
                        }
                        // moving up
                        if (lastTouchY > currentTouchY) {
                            if (!dragging && touchStartY - currentTouchY < 10) {
                                break;
                            }
                            dragging = true;
                            adapter.setDragging(true);
                            // Dragging up moves the sheet until its y reaches 0. From then on the
                            // grid scrolls, the toolbar is shown, and y is pinned at 0 so the
                            // sheet cannot overshoot the top.
                            listScrolling = list.getY() <= 0;
                            if (!listScrolling) {
                                float moveOffset = list.getY() - (lastTouchY - currentTouchY);
                                list.setY(moveOffset);
                            } else {
                                setSheetVisible(true, false);
                                list.setY(0);
                            }
                        }
                        // Both positions shift only after a move has been handled; a move stopped
                        // by the threshold breaks out before this and leaves them unchanged.
                        previousTouchY = lastTouchY;
                        lastTouchY = currentTouchY;
                        break;
                }
                return false;
            }

            @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Not used.
            }

            @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                // Not used.
            }
        });
        list.setLayoutManager(layoutManager);
    }

    /**
     * Queries external image files, newest first. For the "all" album the LIKE pattern is "%%",
     * which matches every path; for any other album it is "%/name/%", which matches paths
     * containing that folder segment. currentAlbum is set before the cursor is read, so the
     * spinner listener sees it even when the query returns no cursor.
     */
    private void loadAlbum(String albumName) {
        ContentResolver cr = getActivity().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.SIZE
        };
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.Media.DATA + " like ? ",
                new String[] {"%" + (!albumName.contentEquals(getString(R.string.l_album_name_all)) ? "/" + albumName + "/" : "") + "%"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        currentAlbum = albumName;
        if (cursor != null) {
            // Drops the previous album's paths but keeps the leading entries counted from the two
            // placeholders and takenPictures. Column 1 is DATA, the file path, per the projection.
            adapter.truncate(takenPictures.size() + 2);
            while (cursor.moveToNext()) {
                adapter.addPath(cursor.getString(1));
                // The second-to-last path segment is the parent folder:
                // "/sdcard/DCIM/Camera/a.jpg" splits into "", "sdcard", "DCIM", "Camera" and
                // "a.jpg", which gives "Camera". Each folder name is added to the spinner once.
                String browseTitle = cursor.getString(1).split("/")[cursor.getString(1).split("/").length - 2];
                if (albumAdapter.getPosition(browseTitle) < 0) {
                    albumAdapter.add(browseTitle);
                    albumAdapter.notifyDataSetChanged();
                }
            }
            cursor.close();
        }
    }

    public void notifyPictureAdded(WebFile picture) {
        // Refreshes one picture's entry in the grid and rebuilds the options menu.
        adapter.refreshPicture(picture);
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Passing now forces the animation even when the toolbar already has the target visibility;
     * without it, a show is skipped while the toolbar is visible and a hide is skipped while it is
     * gone. Either direction is also skipped while an animation of the same kind is running. Show
     * first ends any hide, then slides the toolbar from one action-bar height above to 0 in 70 ms
     * and, on Lollipop and later, switches the status bar colour.
     */
    public void setSheetVisible(final boolean visible, final boolean now) {
        if (visible && !showAnimator.isRunning() && ((hostBinding.pickerToolbar.getVisibility() != View.VISIBLE && !now) || now)) {
            ObjectAnimator animation = ObjectAnimator.ofFloat(hostBinding.pickerToolbar, "y", ((BaseActivity) getActivity()).getActionBarSize() * -1, 0);
            hideAnimator.end();
            hostBinding.pickerToolbar.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark_material_dark));
            }
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(70);
            showAnimator = new AnimatorSet();
            showAnimator.play(animation);
            showAnimator.start();
        } else if (!visible && !hideAnimator.isRunning() && ((hostBinding.pickerToolbar.getVisibility() != View.GONE && !now) || now)) {
            ObjectAnimator animation = ObjectAnimator.ofFloat(hostBinding.pickerToolbar, "y", 0, ((BaseActivity) getActivity()).getActionBarSize() * -1);
            hostBinding.pickerToolbar.setVisibility(View.VISIBLE);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(200);
            hideAnimator = new AnimatorSet();
            hideAnimator.play(animation);
            hideAnimator.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {

                }

                @Override public void onAnimationEnd(Animator animation) {
                    hostBinding.pickerToolbar.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
                    }
                }

                @Override public void onAnimationCancel(Animator animation) {

                }

                @Override public void onAnimationRepeat(Animator animation) {

                }
            });
            hideAnimator.start();
        }
    }

    /**
     * Hides the post form's keyboard through resetHostPost, then animates the list to y 0 over 100
     * ms and forces the toolbar in when done. It returns false without animating when the list is
     * already at 0.
     */
    public boolean expandSheet() {
        resetHostPost();
        boolean result = false;
        if (binding.picturesList.getY() != 0) {
            result = true;
            ObjectAnimator animation = ObjectAnimator.ofFloat(binding.picturesList, "y", 0);
            AnimatorSet animacteSheetIn = new AnimatorSet();
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(100);
            animacteSheetIn.play(animation);
            animacteSheetIn.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animation) {

                }

                @Override public void onAnimationEnd(Animator animation) {
                    setSheetVisible(true, true);
                }

                @Override public void onAnimationCancel(Animator animation) {

                }

                @Override public void onAnimationRepeat(Animator animation) {

                }
            });
            animacteSheetIn.start();
        }
        return result;
    }

    private void resetHostPost() {
        Fragment content = getActivity().getSupportFragmentManager().findFragmentById(R.id.content);
        if (content != null) {
            if (content instanceof CreatePostFragment) {
                ((CreatePostFragment) content).hideKeyboard();
            }
        }
    }

    /**
     * Scrolls the grid to its top, then slides the list down to the header's bottom over 100 ms
     * while hiding the toolbar. It returns false when the list is already there.
     */
    public boolean collapseSheet() {
        boolean result = false;
        binding.picturesList.scrollToPosition(0);
        if (binding.picturesList.getY() != binding.picturesHeader.getBottom()) {
            result = true;
            ObjectAnimator animation = ObjectAnimator.ofFloat(binding.picturesList, "y", binding.picturesHeader.getBottom());
            AnimatorSet animacteSheetIn = new AnimatorSet();
            setSheetVisible(false, false);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setDuration(100);
            animacteSheetIn.play(animation);
            animacteSheetIn.start();
        }
        return result;
    }

    /**
     * Returns false when it collapsed the sheet, also hiding the toolbar at once, and true when
     * the sheet was already collapsed.
     */
    public boolean handleBack() {
        boolean result = false;
        if (collapseSheet()) {
            setSheetVisible(false, true);
        } else {
            result = true;
        }
        return result;
    }
}
