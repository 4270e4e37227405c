/*
 * Declares Retrofit endpoints for news and image searches. Each returns an RxJava Observable of
 * the parsed result and is paged by offset and count, while the Retrofit instance that creates the
 * interface supplies the base URL and converter.
 */
package co.s12e.one.v2.network;

import co.s12e.one.v2.model.BingImageSearchResult;
import co.s12e.one.v2.model.BingNewsSearchResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface BingService {
    @GET("bing/v5.0/news")
    Observable<BingNewsSearchResult> getBingCategoryNew(@Query("Category") String category, @Query("mkt") String language, @Query("offset") int offset, @Query("count") int count);

    /**
     * Takes only paging, yet parses into the same news result type as the other news calls.
     */
    @GET("bing/v5.0/news/trendingtopics")
    Observable<BingNewsSearchResult> searchTrendingTopics(@Query("offset") int offset, @Query("count") int count);

    @GET("bing/v5.0/news/search")
    Observable<BingNewsSearchResult> searchBingNew(@Query("q") String query, @Query("mkt") String language, @Query("offset") int offset, @Query("count") int count);

    @GET("bing/v5.0/images/search")
    Observable<BingImageSearchResult> searchBingImage(@Query("q") String query, @Query("offset") int offset, @Query("count") int count);
}
