/*
 * Displays a list of WebFiles full screen in a ViewPager with a select toggle, starting at a given
 * position and keeping to a selection limit for the content type. createIntent packs the pictures,
 * position, current selection and type; onCreate reads them, drops files of UNKNOWN type and shows
 * the starting page. Each select click edits selectedPictures and sets it as the RESULT_OK result,
 * and each page change or click refreshes the controller's selected and selectable flags.
 * setupPager must run before loadPictures, which hands the filtered list to the pager adapter.
 */
package co.s12e.one.v2.features.ImagePicker;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import co.s12e.one.R;
import co.s12e.one.databinding.ImagePickerViewerActivityBinding;
import co.s12e.one.v2.model.Content;
import co.s12e.one.v2.model.WebFile;
import co.s12e.one.v2.view.activity.BaseActivity;

import java.util.ArrayList;

public class ImagePickerViewerActivity extends BaseActivity implements ImagePickerViewerController.SelectListener {

	public static final String EXTRA_PICTURES = "extra_pictures";
	public static final String EXTRA_POSITION = "extra_position";
	public static final String EXTRA_SELECT = "extra_select";
	public static final String EXTRA_TYPE = "extra_type";
	private ImagePickerViewerActivityBinding binding;
	/**
	 * The filtered list shown by the pager; position indexes into it.
	 */
	ArrayList<WebFile> pictures;
	private ImagePickerViewerViewpagerAdapter pagerAdapter;
	private int position;
	private ArrayList<WebFile> selectedPictures;
	private Content.Type contentType;
	private ImagePickerViewerController controller;
	
	public static Intent createIntent(Context context, ArrayList<WebFile> pictures, int position,
			ArrayList<WebFile> selectedPictures, Content.Type contentType){
		Intent i = new Intent(context, ImagePickerViewerActivity.class);
		i.putExtra(EXTRA_PICTURES, pictures);
		i.putExtra(EXTRA_POSITION, position);
		i.putExtra(EXTRA_SELECT, selectedPictures);
		i.putExtra(EXTRA_TYPE, contentType);
		return i;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getComponent().inject(this);
		binding = DataBindingUtil.setContentView(this, R.layout.image_picker_viewer_activity);
		controller = new ImagePickerViewerController(this);
		binding.setController(controller);
		setupToolbar();
		setupPager();
		loadPictures();
		showCurrentPicture();
		refreshSelection();
	}

	@Override public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean retValue = true;
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		default:
			retValue = super.onOptionsItemSelected(menuItem);
			break;
		}
		return retValue;
	}

    /**
     * A selected picture stays selectable so it can be unselected; an unselected one is selectable
     * only while canSelectMore allows another picture for this content type.
     */
    private void refreshSelection() {
        WebFile selectedPicture = pictures.get(position);
        if (selectedPictures.contains(selectedPicture)) {
            controller.setSelected(true);
            controller.setSelectable(true);
        } else {
            controller.setSelected(false);
            controller.setSelectable(ImagePickerAdapter.canSelectMore(selectedPictures, contentType));
        }
    }

	private void setupToolbar() {
	    setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	protected void setupPager() {
		pagerAdapter = new ImagePickerViewerViewpagerAdapter(this, getSupportFragmentManager());
		binding.viewPager.setAdapter(pagerAdapter);
		binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Not used.
			}

			@Override public void onPageSelected(int position) {
				ImagePickerViewerActivity.this.position = position;
                refreshSelection();
			}

			@Override public void onPageScrollStateChanged(int state) {
				// Not used.
			}
		});
	}
	
	protected void loadPictures(){
		pictures = readIntentPictures();
		pagerAdapter.setFiles(pictures);
	}

	private ArrayList<WebFile> readIntentPictures(){
        // The type extra is turned into its string form and parsed back with
        // Content.Type.fromString.
        contentType = Content.Type.fromString(String.valueOf(getIntent().getSerializableExtra(EXTRA_TYPE)));
		ArrayList<WebFile> incoming = getIntent().getParcelableArrayListExtra(EXTRA_PICTURES);
		ArrayList<WebFile> outgoing = new ArrayList<>();
		position = getIntent().getIntExtra(EXTRA_POSITION, 0);
		selectedPictures = getIntent().getParcelableArrayListExtra(EXTRA_SELECT);
		// UNKNOWN files are dropped, and position drops by one per dropped file before it.
		// For example, with four pictures, an UNKNOWN at index 1 and position 2, the result is
		// position 1, which points at the same picture.
		int startPosition = position;
		int index = 0;
		for (Parcelable candidate : incoming) {
			WebFile picture = (WebFile)candidate;
			if (picture.getType() != WebFile.FILE_TYPE.UNKNOWN) {
                outgoing.add(picture);
            } else if (index < startPosition) {
				position--;
            }
			index++;
		}
		return outgoing;
	}
	
	private void showCurrentPicture(){
		// Passing false jumps to the page without a scroll animation.
		binding.viewPager.setCurrentItem(position, false);
	}

    @Override public void onSelectClick(View view) {
        WebFile picture = pictures.get(position);
        // A null or already selected picture is removed; otherwise the picture is added only if
        // the limit allows, and a toast reports the limit when it does not.
        if (picture == null || selectedPictures.contains(picture)) {
            selectedPictures.remove(picture);
        } else {
            if (ImagePickerAdapter.canSelectMore(selectedPictures, contentType)) {
                selectedPictures.add(picture);
            } else {
                Toast.makeText(this, R.string.l_error_quantity, Toast.LENGTH_LONG).show();
            }
        }
        // The result is replaced on every click with the whole current list, so leaving the screen
        // at any point returns the latest selection.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SELECT, selectedPictures);
        setResult(RESULT_OK, intent);
        refreshSelection();
    }
}
