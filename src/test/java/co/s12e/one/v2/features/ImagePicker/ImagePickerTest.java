/*
 * Checks that the post editor's image picker puts device pictures, web images and GIFs into the
 * draft of a new post. Gallery is registered under the MediaStore authority and keeps its rows in
 * a static list, which is emptied before each test. The picture helper writes a small PNG into the
 * cache directory and inserts a matching row. openPostEditor signs in, sets up the image-creation
 * editor and waits for the picker fragment's view. grid lays out the picker's list so that view
 * holders exist. postImages reads the non-null image sources from the post fragment's draft. Tiles
 * come newest first after a camera tile and a web-search tile, and the positions the tests tap
 * rely on that order.
 */
package co.s12e.one.v2.features.ImagePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Spinner;

import co.s12e.one.BackendTest;
import co.s12e.one.R;
import co.s12e.one.v2.features.ContentCreation.CreateContentActivity;
import co.s12e.one.v2.features.ContentCreation.CreatePostFragment;
import co.s12e.one.v2.model.WebFile;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The post editor's picker: device pictures and web images end up in the new post. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest extends BackendTest {

    /** The device's MediaStore images table: rows inserted by the test, queried by DATA like ?. */
    public static class Gallery extends ContentProvider {
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection must be non-null, because it names the cursor's columns. A projected
            // column that a row lacks yields null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The selection string is ignored. Only the first argument counts, with every %
            // removed, and it is matched as a substring of the DATA path. For example, "%Camera%"
            // becomes "Camera" and matches ".../Camera/beach.png".
            String like = args[0].replace("%", "");
            // Walks the rows from last to first, so the most recently inserted pictures come first
            // in the cursor.
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (rows.get(i).getAsString(MediaStore.Images.Media.DATA).contains(like)) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        row[c] = rows.get(i).get(projection[c]);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // Appends the 1-based row count, so the first insert returns the content URI followed
            // by /1.
            return Uri.withAppendedPath(uri, "" + rows.size());
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG.
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever removed; the count of deleted rows is always 0.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The provider instance that Robolectric created. The picture helper inserts rows through it.
     */
    private Gallery gallery;

    @org.junit.Before
    public void emptyGallery() {
        Gallery.rows.clear();
        // Registers Gallery as the provider for the MediaStore authority, so the picker's
        // MediaStore queries reach this table.
        gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    private String picture(String album, String name) throws Exception {
        // The album becomes the parent folder, so each row's DATA path holds the album name. For
        // example, the Camera album gives .../Camera/beach.png.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), album + "/" + name);
        file.getParentFile().mkdirs();
        // Writes a 4x4 PNG whatever the file's extension, so notes.dat also holds PNG bytes.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.TITLE, name);
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Taken after the write, so the size is that of the encoded PNG.
        row.put(MediaStore.Images.Media.SIZE, file.length());
        // as the system's media scanner does (apps may not write _data through the resolver)
        gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Tests compare this path with the sources postImages returns.
        return file.getPath();
    }

    /**
     * Kept so a test can pause and resume the same editor.
     */
    private ActivityController<? extends Activity> controller;

    /** The post editor as the main page opens it, with its picker laid out. */
    private Activity openPostEditor() throws Exception {
        signIn(createAccount("+14155550101", "ann", "Ann", "secret1"));
        Intent create = new Intent(RuntimeEnvironment.getApplication(), CreateContentActivity.getActivityClass());
        create.setAction(CreateContentActivity.ACTION_CREATE).addCategory(CreateContentActivity.CATEGORY_IMAGE);
        // setup carries the activity through create, start and resume.
        controller = Robolectric.buildActivity(CreateContentActivity.getActivityClass().asSubclass(Activity.class), create).setup();
        Activity editor = controller.get();
        // Runs the work already posted to the main looper before the picker is polled.
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil("the picker", () -> picker(editor) != null);
        return editor;
    }

    private static ImagePickerFragment picker(Activity editor) {
        Fragment picker = ((CreateContentActivity) editor).getSupportFragmentManager().findFragmentById(R.id.image_picker);
        // Returns null until the fragment is an ImagePickerFragment with a view, so waitUntil can
        // poll it.
        return picker instanceof ImagePickerFragment && picker.getView() != null ? (ImagePickerFragment) picker : null;
    }

    private static RecyclerView grid(Activity editor) {
        RecyclerView list = picker(editor).getView().findViewById(R.id.pictures_list);
        // Measures with an unspecified size, then lays the list out at 480x4000. Without this
        // layout findViewHolderForAdapterPosition would find no holders to click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static List<String> postImages(Activity editor) {
        CreatePostFragment post = (CreatePostFragment) ((CreateContentActivity) editor).getSupportFragmentManager().findFragmentById(R.id.content);
        List<String> sources = new ArrayList<>();
        // Images without a source are skipped. The result follows the draft's order.
        for (WebFile image : post.collectDraft().imageData.images) {
            if (image.getSource() != null) {
                sources.add(image.getSource());
            }
        }
        return sources;
    }

    @Test
    public void aWebImageFoundByAQueryIsAttachedToTheNewPost() throws Exception {
        Activity editor = openPostEditor();
        // Position 1 is the web-search tile.
        grid(editor).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SearchImageActivity.class.getName(), started.intent.getComponent().getClassName());

        SearchImageActivity search = show(SearchImageActivity.class, started.intent);
        // Switches to the pager's second page before the query is typed.
        search.<android.support.v4.view.ViewPager>findViewById(R.id.view_pager).setCurrentItem(1);
        SearchView field = (SearchView) search.getSupportActionBar().getCustomView();
        field.setQuery("cat", false);
        // Moves the main looper's clock five seconds ahead, so work delayed after the query gets
        // to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        GridView results = search.findViewById(R.id.grid_view);
        waitUntil("image results", () -> results.getAdapter().getCount() > 0 && results.getAdapter().getItem(0) != null);
        WebFile found = (WebFile) results.getAdapter().getItem(0);
        assertTrue(found.getSource(), found.getSource().startsWith(servers.getBackendUrl() + "images/cat-"));
        // Clicks the first result with no view, which is enough for the grid's item-click
        // listener.
        results.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());

        shadowOf(editor).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(List.of(found.getSource()), postImages(editor));
    }

    @Test
    public void aPictureOfTheDevicesGalleryIsAttachedToTheNewPost() throws Exception {
        String older = picture("Camera", "beach.png");
        String newer = picture("Screenshots", "map.png");
        Activity editor = openPostEditor();
        RecyclerView grid = grid(editor);
        // Four items: the camera tile, the web-search tile, map.png and beach.png, newest first.
        assertEquals(4, grid.getAdapter().getItemCount());
        // Position 3 is the older picture, beach.png, so the check on this tile must add that
        // path.
        View tile = grid.findViewHolderForAdapterPosition(3).itemView;
        tile.findViewById(R.id.select_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(older), postImages(editor));
    }

    @Test
    public void theViewerOpensOnTheTappedPictureAfterUnreadableFilesAndSelectsIt() throws Exception {
        // Inserted first, so it sorts last in the grid.
        picture("Download", "notes.dat");
        String tapped = picture("Camera", "b.png");
        picture("Camera", "a.png");
        Activity editor = openPostEditor();
        RecyclerView grid = grid(editor);
        // camera, web search, a.png, b.png, notes.dat
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        // the system hands the extras over in a parcel
        android.os.Parcel parcel = android.os.Parcel.obtain();
        started.intent.writeToParcel(parcel, 0);
        // Rewinds the parcel before it is read.
        parcel.setDataPosition(0);
        ImagePickerViewerActivity viewer = show(ImagePickerViewerActivity.class, Intent.CREATOR.createFromParcel(parcel));
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.view_pager);
        // Two pages for three gallery rows: only a.png and b.png are in the viewer, and notes.dat
        // is not.
        assertEquals(2, pager.getAdapter().getCount());
        // Page 1 is b.png, the second page after a.png, matching the tapped tile.
        assertEquals(1, pager.getCurrentItem());

        viewer.findViewById(R.id.select_button).performClick();
        shadowOf(editor).receiveResult(started.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(tapped), postImages(editor));
    }

    @Test
    public void theGifTabShowsTrendingGifsThenFindsOneForTheNewPost() throws Exception {
        Activity editor = openPostEditor();
        grid(editor).findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        SearchImageActivity search = show(SearchImageActivity.class, started.intent);
        RecyclerView gifs = search.findViewById(R.id.recycler_view);
        // The GIF list is polled until it holds 10 entries before any query is typed.
        waitUntil("trending GIFs", () -> gifs.getAdapter().getItemCount() == 10);

        SearchView field = (SearchView) search.getSupportActionBar().getCustomView();
        // Passing true submits the query rather than only filling the field.
        field.setQuery("birthday cake", true);
        waitUntil("the birthday GIF", () -> gifs.getAdapter().getItemCount() == 1);
        // Lays the list out so the first view holder exists and can be clicked.
        gifs.measure(0, 0);
        gifs.layout(0, 0, 480, 2000);
        gifs.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The chosen GIF comes back in the result intent as a WebFile under "return_result".
        WebFile gif = shadowOf(search).getResultIntent().getParcelableExtra("return_result");
        assertEquals(servers.getBackendUrl() + "gifs/birthday-party.gif", gif.getSource());
        assertEquals(WebFile.FILE_TYPE.GIF, gif.getType());

        shadowOf(editor).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(List.of(gif.getSource()), postImages(editor));
    }

    @Test
    public void aChosenFolderStaysShownWhenTheEditorComesBack() throws Exception {
        picture("Camera", "beach.png");
        picture("Screenshots", "map.png");
        Activity editor = openPostEditor();
        Spinner albums = editor.findViewById(R.id.album_spinner);
        // Selects the Camera album by its name's position in the spinner's adapter.
        albums.setSelection(((ArrayAdapter<String>) albums.getAdapter()).getPosition("Camera"));
        shadowOf(Looper.getMainLooper()).idle();
        // Three items: the camera tile, the web-search tile and beach.png. map.png, from the
        // Screenshots album, is left out.
        assertEquals(3, grid(editor).getAdapter().getItemCount());
        // After a pause and resume the count must still be 3, not the 4 of all albums.
        controller.pause().resume();
        assertEquals(3, grid(editor).getAdapter().getItemCount());
    }
}
