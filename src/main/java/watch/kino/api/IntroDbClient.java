/*
 * Retrofit declaration of a single GET whose full address is supplied per call.
 */
package watch.kino.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import com.google.gson.JsonObject;

import okhttp3.HttpUrl;

public final class IntroDbClient {
    public interface Api {
        @GET
        Call<JsonObject> segments(@Url HttpUrl url, @Query("imdb_id") String imdbId, @Query("season") int season, @Query("episode") int episode);
    }
}
