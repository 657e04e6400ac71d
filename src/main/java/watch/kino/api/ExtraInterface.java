/*
 * Retrofit declarations for two api2/v1 endpoints: fetching a backdrop for an item id plus
 * `kp_id`, and uploading a request body under a filename path segment.
 */
package watch.kino.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public interface ExtraInterface {
    @GET("api2/v1/backdrop/{id}")
    Call<Object> getBackdrop(@Path("id") int id, @Query("kp_id") int kp_id);

    @POST("api2/v1/upload_report/{filename}")
    Call<ResponseBody> uploadFile(@Path("filename") String filename, @Body RequestBody body);
}
