/*
 * Declares Retrofit calls for GIF search and trending lists. Retrofit appends the annotated
 * parameters after the api_key already in each path, and trending sends only limit where
 * trendingAll also sends offset.
 */
package co.s12e.one.v2.network;

import co.s12e.one.v2.model.GiphyGifSearchResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface GiphyService {
    @GET("v1/gifs/search?api_key=YOUR_GIPHY_API_KEY")
    Observable<GiphyGifSearchResult> search(@Query("q") String query, @Query("offset") int offset, @Query("limit") int limit);

    @GET("v1/gifs/trending?api_key=YOUR_GIPHY_API_KEY")
    Observable<GiphyGifSearchResult> trending(@Query("limit") int limit);

    @GET("v1/gifs/trending?api_key=YOUR_GIPHY_API_KEY")
    Observable<GiphyGifSearchResult> trendingAll(@Query("offset") int offset, @Query("limit") int limit);
}
