/*
 * Declares one Retrofit POST to guggify; the configured converter serializes whatever body object
 * is passed.
 */
package co.s12e.one.v2.network;

import co.s12e.one.common.GuggyData;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface GuggyService {
    @POST("guggify")
    Observable<GuggyData> getGuggyData(@Body Object body);
}
