/*
 * Shows a swipeable, full-screen pager of images whose URLs arrive in the launching intent's
 * "images" string array, opening at the "selection" index. A row of dot views, one per image,
 * mirrors the pager: the dot at the current index is marked selected, and onPageSelected moves the
 * mark and logs a swipe event. The extras must be read before setupPager runs, because the adapter
 * and the number of dots are built from _images and _selectedIndex.
 */
package co.s12e.one.v2.features.ImageBrowser;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.common.ScreenName;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.ImageRequestBuilder;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.view.activity.BaseActivity;

import java.util.Arrays;
import java.util.List;

public class ImageBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	
	private ViewPager 		_pager;
	private ViewGroup 		_indicatorContainer;
	private ImagePagerAdapter _pagerAdapter;
	private String[] 		_images;
	/**
	 * Index of the page whose dot is currently marked selected; it starts as the intent's
	 * "selection" value (0 when absent) and updateIndicator keeps it current.
	 */
	private int 			_selectedIndex;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 9 = Window.FEATURE_ACTION_BAR_OVERLAY
		supportRequestWindowFeature(9);
		setContentView(R.layout.activity_image_browser);
		loadExtras();
		setupTitle();
		setupPager();
	}
	
	private void loadExtras(){
		Bundle extras = getIntent().getExtras();
		_images = extras.getStringArray("images");
		_selectedIndex = extras.getInt("selection", 0);
	}
	
	@Override protected void onResume() {
		super.onResume();
		// Registers this screen with the app while it is in the foreground; onPause sets it back
		// to null whenever the activity leaves the foreground.
		App.getInstance().setCurrentScreen(ScreenName.IMG_BROWSER);
	}
	
	@Override protected void onPause() {
		super.onPause();
		App.getInstance().setCurrentScreen((ScreenName) null);
	}
	
	@Override public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean retValue = true;
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			// The action bar's home-up arrow behaves like the back button.
			onBackPressed();
			break;

		default:
			retValue = super.onOptionsItemSelected(menuItem);
			break;
		}
		return retValue;
	}
	
	private void setupTitle(){
		// Blank title, so the bar carries only the home-up control over the images.
		setTitle("");
		showHomeUp();
		
	}
	
	protected void setupPager(){
		_pager = (ViewPager)findViewById(R.id.image_view_pager);
		_indicatorContainer = (ViewGroup)findViewById(R.id.image_view_pager_indicator);
		_pagerAdapter = new ImagePagerAdapter(Arrays.asList(_images));
		_pager.setAdapter(_pagerAdapter);
		int size = _pagerAdapter.getCount();
		for (int i = 0; i < size; i++){
			ImageView indicator = new ImageView(this);
			indicator.setImageResource(R.drawable.btn_dot_selector);
			// -2 is LayoutParams.WRAP_CONTENT for both width and height; the 10 px margins on each
			// side space the dots apart.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2,-2);
			params.leftMargin = 10;
			params.rightMargin = 10;
			_indicatorContainer.addView(indicator, params);
		}
		// This runs before the page listener is added, so onPageSelected does not fire for the
		// first page and its dot is marked by hand below; the range check skips a "selection"
		// value outside the image list.
		_pager.setCurrentItem(_selectedIndex);
		if (_selectedIndex > -1 && _selectedIndex < size) {
			_indicatorContainer.getChildAt(_selectedIndex).setSelected(true);
		}
		_pager.addOnPageChangeListener(this);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageScrollStateChanged(int positionOffset) {
		
	}
	
	@Override
	public void onPageSelected(int newPosition) {		
		updateIndicator(newPosition);
		Analytics.getInstance().track("content.image.swipe", null, true);
	}
	
	private void updateIndicator(int newPosition){
		// Negative positions are ignored. The previous dot is cleared before the new one is set,
		// so one dot stays selected; moving from page 2 to page 3 unselects child 2, selects child
		// 3 and stores 3.
		if (newPosition > -1){
			if (_selectedIndex > -1){
				_indicatorContainer.getChildAt(_selectedIndex).setSelected(false);
			}
			_indicatorContainer.getChildAt(newPosition).setSelected(true);
			_selectedIndex = newPosition;
		}
	}

	private class ImagePagerAdapter extends PagerAdapter{
		
		/**
		 * Backing list of image URLs; getCount treats null as an empty list.
		 */
		private List<String> urls;
		
		public ImagePagerAdapter(List<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls==null?0:urls.size();
		}
		
		@Override public int getItemPosition(Object object) {
			return urls.indexOf(object);
		};

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key object, so a page matches
			// its key by identity.
			return object == view; 
		}
		
		@Override public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the page view, so removing it detaches the page from the pager.
			container.removeView((View) object);
		};
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page inflates its own layout and loads urls.get(position) at scale 1.0 into the
			// drawee view; the view is then added to the container and returned as its key.
			View v = getLayoutInflater().inflate(R.layout.listitem_fullsize_image, container, false);
			SESimpleDraweeView imgV = (SESimpleDraweeView)v.findViewById(R.id.image_view);
			ImageLoader.load(imgV, ImageRequestBuilder.newBuilder().setSource(urls.get(position)).setScale(1.0f).build());
			container.addView(v);
			return v;
		}
		
	}
	

}
