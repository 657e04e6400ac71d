/*
 * Retrofit declarations for api2/v1.1: item search by text, item details, items of a collection,
 * and notification status, add and delete for an item and device.
 */
package watch.kino.api;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import io.reactivex.Observable;
import retrofit2.Call;

import watch.kino.model.ItemResponse;
import watch.kino.model.ListResponse;
import watch.kino.model.MediaListResponse;
import watch.kino.model.NotificationResponse;

/**
 * Endpoints under api2/v1.1. search and getItem return Call while the others return Observable,
 * so callers must use the matching type.
 */
public interface ExtraInterface2 {
    
    /**
     * Sent as the q query parameter; Retrofit URL-encodes the value.
     */
    @GET("api2/v1.1/items/search")
    Call<ListResponse> search(@Query("q") String query);
    
    @GET("api2/v1.1/items/{id}")
    Call<ItemResponse> getItem(@Path("id") int id);

    @GET("api2/v1.1/items/collections/{id}")
    Observable<MediaListResponse> getInCollections(@Path("id") int id);
    
    /**
     * All three notification calls take the item id in the path and the device token as a query,
     * and differ only in the path segment.
     */
    @GET("api2/v1.1/notifications/{id}")
    Observable<NotificationResponse> checkNotificationStatus(@Path("id") int id, @Query("device_token") String token);
    
    @GET("api2/v1.1/notifications/add/{id}")
    Observable<NotificationResponse> addNotification(@Path("id") int id, @Query("device_token") String token);
    
    @GET("api2/v1.1/notifications/delete/{id}")
    Observable<NotificationResponse> deleteNotification(@Path("id") int id, @Query("device_token") String token);
}
