/*
 * Shows GIF search results in a two-column staggered grid, driven by SearchPresenter events that
 * arrive over the event bus while the fragment is started. A first-page start event reveals the
 * grid. A first-page result clears the adapter before appending, and later pages just append. An
 * empty event swaps the grid for the empty view. Image-tab events and cancels are accepted but do
 * nothing, so results for the images tab leave this grid untouched.
 */
package co.s12e.one.v2.features.ImagePicker;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.s12e.one.R;
import co.s12e.one.databinding.FragmentSearchGifBinding;
import co.s12e.one.v2.view.activity.BaseActivity;
import co.s12e.one.v2.view.activity.BaseFragment;

public class SearchGifFragment extends BaseFragment {

  private FragmentSearchGifBinding binding;
  private GifSearchAdapter adapter;

  public static SearchGifFragment newInstance() {
    return new SearchGifFragment();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getComponent().inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_search_gif, container, false);
    binding.recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    adapter = new GifSearchAdapter((BaseActivity) getActivity(), getComponent());
    binding.recyclerView.setAdapter(adapter);
    binding.recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity(), R.dimen.search_divider_size));
    return binding.getRoot();
  }

  @Override public void onStart() {
    super.onStart();
    // Paired with unregister in onStop, so the onEvent handlers below run only while the fragment
    // is started.
    eventBus.register(this);
  }

  @Override public void onStop() {
    eventBus.unregister(this);
    super.onStop();
  }

  private void showResults(boolean show) {
    binding.recyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
    binding.emptyView.setVisibility(!show ? View.VISIBLE : View.GONE);
  }

  public void onEvent(SearchPresenter.SearchStartEvent event) {
    // Only a fresh search (page 0) makes the grid visible again; a start event for a later page
    // leaves visibility as it is.
    if (event.getPage() == 0) {
      showResults(true);
    }
  }

  public void onEvent(SearchPresenter.SearchCancelEvent event) {
  }

  public void onEvent(SearchPresenter.SearchResultEvent event) {
    // Page 0 means a new query, so old results are dropped first. Later pages append, for example
    // page 1 adds its items after page 0's.
    if (event.getPage() == 0) {
      adapter.clear();
    }
    adapter.addItems(event.getItems());
    adapter.notifyDataSetChanged();
  }

  public void onEvent(SearchPresenter.SearchEmptyEvent event) {
    showResults(false);
  }

  public void onEvent(SearchPresenter.NetworkErrorEvent event) {
    showShortToast(R.string.t_bad_network);
  }

  public void onEvent(SearchPresenter.SearchImageStartEvent event) {
  }

  public void onEvent(SearchPresenter.SearchImageResultEvent event) {
  }

}
