/*
 * Hosts the web image search screen: a toolbar SearchView above a two-tab ViewPager (GIFS, IMAGES)
 * whose fragments show the results. Typing is debounced by five seconds before a search runs, and
 * submitting searches at once. Switching tabs re-runs the current text if it differs from what
 * that tab last searched, and the images fragment asks for further pages through loadMore. Every
 * search goes to SearchPresenter, and its results reach the fragments over the event bus. Per-tab
 * query and page are stored on the TabType enum constants, so onCreate resets them before any
 * search.
 */
package co.s12e.one.v2.features.ImagePicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import co.s12e.one.App;
import co.s12e.one.R;
import co.s12e.one.databinding.SearchImageActivityBinding;
import co.s12e.one.events.picker.ImagePickerEvent;
import co.s12e.one.common.ScreenName;
import co.s12e.one.utils.Analytics;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.view.activity.BaseFragment;

import java.util.HashMap;

public class SearchImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
                                                                 SearchView.OnQueryTextListener,
                                                                 SearchImageFragment.OnSearchImageFragmentInteractionListener {

  private SearchImageActivityBinding binding;

  private SearchPresenter searchPresenter;

  /**
   * The tab that searches and paging apply to. It starts on GIFS, matching pager position 0, and
   * onPageSelected keeps it in step with the visible tab.
   */
  private PagerAdapter.TabType currentTab = PagerAdapter.TabType.GIFS;

  // Search view
  private SearchView searchView;
  private Handler handler;
  /**
   * The debounced search reads the box when it fires, so only the latest text is searched.
   */
  private Runnable searchRunnable;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getComponent().inject(this);
    binding = DataBindingUtil.setContentView(this, R.layout.search_image_activity);
    searchPresenter = new SearchPresenter();
    // Enum constants live for the whole process, so without this reset their query and page would
    // carry over from an earlier instance of this screen.
    for (PagerAdapter.TabType tab : PagerAdapter.TabType.values()) {
      tab.query = "";
      tab.page = 0;
    }

    handler = new Handler();
    searchRunnable = new Runnable() {
      @Override public void run() {
        String query = searchView.getQuery().toString();
        // An empty box is ignored, so clearing the text leaves the previous results in place.
        if (!TextUtils.isEmpty(query)) {
          currentTab.query = query;
          currentTab.page = 0;
          // Every search in this class asks for 21 items per page and passes the same false flag.
          searchPresenter.search(currentTab, query, currentTab.page, 21, false);
        }
        handler.removeCallbacks(searchRunnable);
      }
    };

    setupSearchView();
    showHomeUp();
    setupTabs(binding.tabLayout, binding.viewPager);

    navigator.bindHeader(binding.header);
    navigator.bindPager(binding.viewPager);

    // The presenter is injected before loadInitialData calls it.
    getComponent().inject(searchPresenter);
    loadInitialData();
  }

  private void loadInitialData() {
    searchPresenter.loadDefault();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
      default:
        break;
    }
    return false;
  }

  @Override public void onBackPressed() {
    // Track analytics
    Analytics.getInstance().track("web_image_search.back", null, true);

    super.onBackPressed();
  }

  @Override protected void onDestroy() {
    handler.removeCallbacks(searchRunnable);
    super.onDestroy();
  }

  @Override public void onStart() {
    super.onStart();
    eventBus.register(this);
  }

  @Override public void onStop() {
    eventBus.unregister(this);
    super.onStop();
  }

  @Override public void onResume() {
    super.onResume();
    presenter.setCurrentScreen(ScreenName.SEARCH_IMAGE);

    // Track analytics
    HashMap<String, String> params = new HashMap<>();
    // Source is an optional intent extra; when it is missing, an empty string is tracked.
    params.put("web_image_search_source", getIntent().hasExtra("source") ? getIntent().getStringExtra("source") : "");
    prefs.track("web_image_search", params, true);
  }

  @Override public boolean onQueryTextSubmit(String query) {
    // Start new search
    currentTab.query = query;
    currentTab.page = 0;
    // Cancels any pending debounced run, so the submitted text is not searched a second time five
    // seconds later.
    handler.removeCallbacks(searchRunnable);
    searchPresenter.search(currentTab, query, currentTab.page, 21, false);
    return false;
  }

  @Override public boolean onQueryTextChange(String newText) {
    // Debounce the search runnable
    handler.removeCallbacks(searchRunnable);
    // Each keystroke restarts the 5000 ms timer, so a search runs only after typing pauses for
    // five seconds.
    handler.postDelayed(searchRunnable, 5000);
    return false;
  }

  /**
   * Called by the images fragment when its grid scrolls near the end. The pre-increment means that
   * after a first search on page 0 the next call requests page 1, then page 2, and the tab keeps
   * the number it last requested.
   */
  @Override public void loadMore() {
    String query = searchView.getQuery().toString();
    if (!TextUtils.isEmpty(query)) {
      searchPresenter.search(currentTab,
                       query,
                       ++currentTab.page,
                       21,
                       false);
    }
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override public void onPageScrollStateChanged(int state) {
  }

  @Override public void onPageSelected(int position) {
    String query = searchView.getQuery().toString();
    currentTab = PagerAdapter.TabType.fromPosition(position);

    // Re-searches only when the box is non-empty and differs from what the new tab last searched.
    // For example, after submitting "cat" on GIFS, swiping to IMAGES (query "") searches IMAGES
    // for "cat" at page 0. Swiping back finds "cat" already stored on GIFS and does nothing.
    if (!query.contentEquals(currentTab.query) && !TextUtils.isEmpty(query)) {
      currentTab.page = 0;
      searchPresenter.search(currentTab,
                       query,
                       currentTab.page,
                       21,
                       false);
    }
    // Stored even when empty, so after a switch the tab's remembered text matches the box.
    currentTab.query = query;
  }

  public void onEvent(ImagePickerEvent event) {
  }

  /**
   * Sets up the searchView.
   */
  private void setupSearchView() {
    // Toolbar with search view
    setSupportActionBar(binding.toolbar);

    android.support.v7.app.ActionBar actionBar = getSupportActionBar();
    // Fills the width, centred vertically and aligned right within the action bar.
    android.support.v7.app.ActionBar.LayoutParams params =
        new android.support.v7.app.ActionBar.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    sizeSearchView(params);

    searchView = new SearchView(SearchImageActivity.this);
    searchView.setQueryHint(getString(R.string.t_web_image_search));
    searchView.setIconified(false);
    searchView.setIconifiedByDefault(false);
    // A left padding of -48 dp, converted to pixels by screen density (density 2.0 gives -96 px),
    // shifts the field to the left.
    searchView.setPadding((int) (-48 * getResources().getDisplayMetrics().density), 0, 0, 0);
    searchView.onActionViewExpanded();
    searchView.setOnQueryTextListener(this);
    searchView.setInputType(InputType.TYPE_CLASS_TEXT);
    searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_ACTION_SEARCH);
    searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        // When the text field gains focus, the soft keyboard is requested for the focused view.
        if (hasFocus) {
          InputMethodManager imm = (InputMethodManager) searchView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.showSoftInput(v.findFocus(), 0);
        }
      }
    });
    ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.text_white_primary));
    ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.text_white_hints));

    View closeButton = searchView.findViewById(R.id.search_close_btn);
    // The close button is looked up by id, which can return null, so the click override is
    // attached only when the button is found.
    if (closeButton != null) {
      closeButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          searchView.setQuery("", true);

          // analytics
          prefs.track("web_image_search.search.clear_search", null, true);
        }
      });
    }
    // Drops the focus that onActionViewExpanded gave the field.
    searchView.clearFocus();

    actionBar.setCustomView(searchView, params);
    actionBar.setDisplayShowCustomEnabled(true);
  }

  private void sizeSearchView(android.support.v7.app.ActionBar.LayoutParams params) {
    // Calculating actionBarSize
    TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
    // Resolves the theme's action bar height in pixels, falling back to 0 when the attribute is
    // missing.
    int actionBarSize = (int) styledAttributes.getDimension(0, 0);
    styledAttributes.recycle();
    // Height is the bar minus a tenth of it using integer division; a 168 px bar gives 168 - 16 =
    // 152 px. The width on the next line subtracts this height.
    params.height = actionBarSize - actionBarSize / 10;
    // Fill the screen width, leaving room for a square button of the bar's height
    params.width = in.srain.cube.f.d_2.a - params.height;
  }

  private void setupTabs(TabLayout tabLayout, ViewPager viewPager) {
    // Registers this activity for onPageSelected, which is what updates currentTab.
    viewPager.addOnPageChangeListener(this);
    viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
    tabLayout.setupWithViewPager(viewPager);
  }

  public static class PagerAdapter extends FragmentStatePagerAdapter {

    public PagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override public int getCount() {
      return TabType.values().length;
    }

    /**
     * Any tab other than GIFS gets the images fragment. fromPosition indexes values(), so a
     * position outside the enum throws ArrayIndexOutOfBoundsException.
     */
    @Override public Fragment getItem(int position) {
      TabType type = TabType.fromPosition(position);
      BaseFragment fragment;

      switch (type) {
        case GIFS:
          fragment = SearchGifFragment.newInstance();
          break;
        case IMAGES:
        default:
          fragment = SearchImageFragment.newInstance();
          break;
      }

      return fragment;
    }

    /**
     * POSITION_NONE makes the pager recreate every fragment whenever notifyDataSetChanged is
     * called.
     */
    @Override public int getItemPosition(Object object) {
      return POSITION_NONE;
    }

    @Override public CharSequence getPageTitle(int position) {
      return App.getInstance().getString(TabType.fromPosition(position).getTitleRes());
    }

    public enum TabType {
      /**
       * Declaration order sets the tab order, because fromPosition and the pager both index
       * values().
       */
      GIFS(R.string.tab_title_gifs, 0),
      IMAGES(R.string.tab_title_images, 1);

      private int titleRes;
      private int position;
      /**
       * Per-tab state shared by every user of the enum: the text this tab last searched and the
       * last page it requested.
       */
      public String query = "";
      public int page;

      TabType(int titleRes, int position) {
        this.titleRes = titleRes;
        this.position = position;
      }

      public int getTitleRes() {
        return titleRes;
      }

      public static TabType fromPosition(int position) {
        return TabType.values()[position];
      }

    }
  }
}
