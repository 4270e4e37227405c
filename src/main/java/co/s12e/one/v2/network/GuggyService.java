package co.s12e.one.v2.network;

import co.s12e.one.common.GuggyData;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GuggyService {
    @POST("guggify")
    e.b_2<GuggyData> getGuggyData(@Body Object body);
}
