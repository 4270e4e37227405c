package co.s12e.one.v2.features.ImagePicker;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.s12e.one.App;
import co.s12e.one.v2.model.BingImageSearchResult;
import co.s12e.one.v2.model.GiphyGifSearchResult;
import co.s12e.one.v2.model.SearchResult;
import co.s12e.one.v2.model.WebFile;
import co.s12e.one.v2.network.GifSearchRequest;
import co.s12e.one.v2.network.WebImageSearchRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The web image and GIF search of SearchImageActivity: runs the searches on the request queue and
 * posts what happens on the event bus, from the main thread. The GIF tab gets SearchStartEvent and
 * SearchResultEvent, the image tab SearchImageStartEvent and SearchImageResultEvent; a first page
 * with nothing gives SearchEmptyEvent, a failed call NetworkErrorEvent, and a search overtaken by a
 * newer one on its tab SearchCancelEvent (its answer is dropped).
 */
public class SearchPresenter {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // one counter per tab: an answer counts only while it belongs to the tab's latest search
    private final int[] generations = new int[SearchImageActivity.PagerAdapter.TabType.values().length];

    protected EventBus eventBus;

    public SearchPresenter() {
    }

    /** Shows the trending GIFs, before anything is searched. */
    public void loadDefault() {
        searchGifs(null, 0, 21);
    }

    /**
     * Searches one page (counted from 0) of pageSize items for the tab. force searches even an
     * empty query (trending GIFs); otherwise an empty query searches nothing.
     */
    public void search(SearchImageActivity.PagerAdapter.TabType tab, String query, int page, int pageSize, boolean force) {
        if (TextUtils.isEmpty(query) && !force) {
            return;
        }
        switch (tab) {
            case GIFS:
                searchGifs(query, page, pageSize);
                break;
            case IMAGES:
            default:
                searchImages(query, page, pageSize);
                break;
        }
    }

    private void searchGifs(String query, final int page, int pageSize) {
        final int generation = nextGeneration(SearchImageActivity.PagerAdapter.TabType.GIFS);
        post(new SearchStartEvent(page));
        App.getInstance().getRequestQueue().enqueue(new GifSearchRequest(query, page * pageSize, pageSize, new GifSearchRequest.Callback() {
            @Override
            public void onResult(GiphyGifSearchResult result) {
                List<WebFile> items = new ArrayList<>();
                if (result != null && result.data != null) {
                    for (GiphyGifSearchResult.Result gif : result.data) {
                        WebFile file = toWebFile(gif);
                        if (file != null) {
                            items.add(file);
                        }
                    }
                }
                if (isCurrent(SearchImageActivity.PagerAdapter.TabType.GIFS, generation)) {
                    post(page == 0 && items.isEmpty() ? new SearchEmptyEvent() : new SearchResultEvent(page, items));
                }
            }

            @Override
            public void onError(int code, String message) {
                if (isCurrent(SearchImageActivity.PagerAdapter.TabType.GIFS, generation)) {
                    post(new NetworkErrorEvent());
                }
            }
        }));
    }

    private void searchImages(String query, final int page, int pageSize) {
        final int generation = nextGeneration(SearchImageActivity.PagerAdapter.TabType.IMAGES);
        post(new SearchImageStartEvent(page));
        App.getInstance().getRequestQueue().enqueue(new WebImageSearchRequest(query, page * pageSize, pageSize, new WebImageSearchRequest.Callback() {
            @Override
            public void onResult(BingImageSearchResult result) {
                List<WebFile> items = new ArrayList<>();
                if (result != null && result.value != null) {
                    for (BingImageSearchResult.Value image : result.value) {
                        if (image != null && !TextUtils.isEmpty(image.contentUrl)) {
                            items.add(new SearchResult(image.contentUrl, image.thumbnailUrl, WebFile.FILE_TYPE.getType(image.contentUrl), 0, 0));
                        }
                    }
                }
                if (isCurrent(SearchImageActivity.PagerAdapter.TabType.IMAGES, generation)) {
                    post(page == 0 && items.isEmpty() ? new SearchEmptyEvent() : new SearchImageResultEvent(page, items));
                }
            }

            @Override
            public void onError(int code, String message) {
                if (isCurrent(SearchImageActivity.PagerAdapter.TabType.IMAGES, generation)) {
                    post(new NetworkErrorEvent());
                }
            }
        }));
    }

    /** A GIF as a file: the full GIF (its address without the size argument) and a small one. */
    private static WebFile toWebFile(GiphyGifSearchResult.Result gif) {
        if (gif == null || gif.images == null || gif.images.downsized == null || TextUtils.isEmpty(gif.images.downsized.url)) {
            return null;
        }
        String url = gif.images.downsized.url;
        int query = url.indexOf('?');
        String source = query >= 0 ? url.substring(0, query) : url;
        String thumbnail = gif.images.fixed_width_downsampled != null && !TextUtils.isEmpty(gif.images.fixed_width_downsampled.url)
                ? gif.images.fixed_width_downsampled.url : url;
        return new SearchResult(source, thumbnail, WebFile.FILE_TYPE.GIF, parse(gif.images.downsized.width), parse(gif.images.downsized.height));
    }

    private static int parse(String number) {
        try {
            return number == null ? 0 : Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private synchronized int nextGeneration(SearchImageActivity.PagerAdapter.TabType tab) {
        if (generations[tab.ordinal()] > 0) {
            post(new SearchCancelEvent());
        }
        return ++generations[tab.ordinal()];
    }

    private synchronized boolean isCurrent(SearchImageActivity.PagerAdapter.TabType tab, int generation) {
        return generations[tab.ordinal()] == generation;
    }

    private void post(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                (eventBus != null ? eventBus : EventBus.getDefault()).post(event);
            }
        });
    }

    /** A GIF search started; page 0 is a new search. */
    public static class SearchStartEvent {
        private final int page;

        public SearchStartEvent(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }
    }

    /** One page of GIFs. */
    public static class SearchResultEvent {
        private final int page;
        private final List<WebFile> items;

        public SearchResultEvent(int page, List<WebFile> items) {
            this.page = page;
            this.items = items;
        }

        public int getPage() {
            return page;
        }

        public List<WebFile> getItems() {
            return items;
        }
    }

    /** An image search started; page 0 is a new search. */
    public static class SearchImageStartEvent {
        private final int page;

        public SearchImageStartEvent(int page) {
            this.page = page;
        }

        public int getPage() {
            return page;
        }
    }

    /** One page of web images. */
    public static class SearchImageResultEvent {
        private final int page;
        private final List<WebFile> items;

        public SearchImageResultEvent(int page, List<WebFile> items) {
            this.page = page;
            this.items = items;
        }

        public int getPage() {
            return page;
        }

        public List<WebFile> getItems() {
            return items;
        }
    }

    /** An earlier search was overtaken by a newer one. */
    public static class SearchCancelEvent {
    }

    /** A new search found nothing. */
    public static class SearchEmptyEvent {
    }

    /** A search call failed. */
    public static class NetworkErrorEvent {
    }
}
