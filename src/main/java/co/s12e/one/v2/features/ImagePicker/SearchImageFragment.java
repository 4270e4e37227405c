/*
 * Lists web image search results in a grid and returns the tapped image to the calling activity.
 * SearchPresenter image events arriving over the event bus reset, fill and page the list.
 * Scrolling near the end asks the host activity for more through loadMore until an empty page
 * marks everything loaded; the host must implement OnSearchImageFragmentInteractionListener.
 * onCreateView builds the adapter before wiring the listeners, since the listeners use it.
 */
package co.s12e.one.v2.features.ImagePicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import co.s12e.one.R;
import co.s12e.one.databinding.FragmentSearchImageBinding;
import co.s12e.one.common.EndlessScrollListener;
import co.s12e.one.common.ResultListAdapter;
import co.s12e.one.logging.Logger;
import co.s12e.one.v2.tracking.ImageSourceTracker;
import co.s12e.one.v2.feed.util.ImageLoader;
import co.s12e.one.v2.images.ImageRequestBuilder;
import co.s12e.one.v2.images.SESimpleDraweeView;
import co.s12e.one.v2.model.WebFile;
import co.s12e.one.v2.view.activity.BaseFragment;

import com.calleren.android.ui_library.adapter.SimpleListAdapter;

import java.util.HashMap;

public class SearchImageFragment extends BaseFragment {

  protected FragmentSearchImageBinding binding;
  protected ResultListAdapter adapter;
  protected EndlessScrollListener scrollListener;

  protected OnSearchImageFragmentInteractionListener listener;

  public static SearchImageFragment newInstance() {
    return new SearchImageFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getComponent().inject(this);
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_search_image, container, false);
    setupAdapter();
    setupListeners();
    return binding.getRoot();
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // Fails at attach time when the host cannot take loadMore calls, rather than failing later
    // inside onLoadMore.
    if (context instanceof OnSearchImageFragmentInteractionListener) {
      listener = (OnSearchImageFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnSearchImageFragmentInteractionListener");
    }
  }

  @Override public void onStart() {
    super.onStart();
    eventBus.register(this);
  }

  @Override public void onStop() {
    eventBus.unregister(this);
    super.onStop();
  }

  @Override public void onDetach() {
    // Cleared so the fragment keeps no reference to a detached host.
    listener = null;
    super.onDetach();
  }

  public void onEvent(SearchPresenter.SearchImageStartEvent event) {
    // A new search (page 0) shows the grid, hides the empty view and clears the old items, the
    // all-loaded flag and the scroll listener's paging state, so paging starts over for the new
    // query.
    if (event.getPage() == 0) {
      binding.gridView.setVisibility(View.VISIBLE);
      binding.emptyView.setVisibility(View.GONE);

      adapter.setAllLoaded(false);
      adapter.getWrappedAdapter().clear();
      scrollListener.reset();

      binding.gridView.setAdapter(adapter);
    }
  }

  public void onEvent(SearchPresenter.SearchImageResultEvent event) {
    if (event.getPage() == 0) {
      adapter.getWrappedAdapter().reset(false);
    }
    // The loading item is removed before the new page is appended.
    adapter.getWrappedAdapter().removeLoadingItem();
    adapter.getWrappedAdapter().addItems(event.getItems());
    // An empty page ends paging. Once all-loaded is set, onLoadMore stops calling the host.
    if (event.getItems().size() <= 0) {
      adapter.setAllLoaded(true);
    }
    adapter.notifyDataSetChanged();
  }

  public void onEvent(SearchPresenter.SearchEmptyEvent event) {
    binding.gridView.setVisibility(View.GONE);
    binding.emptyView.setVisibility(View.VISIBLE);
  }

  protected void setupAdapter() {
    SimpleListAdapter internalAdapter = new SimpleListAdapter();
    internalAdapter.registerDelegate(WebFile.class, new SimpleListAdapter.ItemRenderDelegate() {
      @Override public View onRenderItem(int position, Object item, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated only when the grid offers none to reuse, and the
        // image is reloaded for the current item either way.
        if (convertView == null) {
          convertView = getActivity().getLayoutInflater().inflate(R.layout.listitem_image_search_result, parent, false);
        }

        SESimpleDraweeView img = (SESimpleDraweeView) convertView.findViewById(R.id.image_view);

        WebFile file = (WebFile) item;
        String url = file.getThumbnail();

        Logger.getInstance().debug("HttpClient", "position:%s, url:%s", position, url);

        // Loads the thumbnail URL rather than a full image, at half scale with resizing enabled.
        ImageLoader.load(img, ImageRequestBuilder.newBuilder()
                                                  .setScale(0.5F)
                                                  .enableResize()
                                                  .setUrl(url)
                                                  .build());

        return convertView;
      }
    });
    adapter = new ResultListAdapter(internalAdapter, getActivity(), false);
  }

  protected void setupListeners() {
    binding.gridView.setAdapter(adapter);
    binding.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        WebFile item = (WebFile) adapter.getItem(position);
        HashMap<String, String> params = new HashMap<>();

        Intent intent = new Intent();
        ImageSourceTracker.record(item.getSource(), item.getThumbnail());
        // Grid positions start at 0, so the first cell is tracked as image_index "1".
        params.put("image_index", "" + (position + 1));

        // Track analytics
        prefs.track("web_image_search.image", params, true);

        // The chosen WebFile goes back to the caller under "return_result" with RESULT_OK, and
        // then the activity finishes.
        intent.putExtra("return_result", item);
        getActivity().setResult(Activity.RESULT_OK, intent);

        getActivity().finish();
      }
    });
    scrollListener = new EndlessScrollListener(1) {

      @Override public void onScrollIdle() {
      }

      @Override public void onLoadMore(int totalItemsCount, int page) {
        // Checked on each trigger, so after an empty page no further loadMore reaches the host.
        if (!adapter.isAllLoaded()) {
          listener.loadMore();
        }
      }
    };
    binding.gridView.setOnScrollListener(scrollListener);
  }

  /**
   * Implemented by the host activity; loadMore asks for the next page of the current query.
   */
  protected interface OnSearchImageFragmentInteractionListener {
    void loadMore();
  }
}
