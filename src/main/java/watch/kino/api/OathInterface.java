/*
 * Declares an OAuth2 device flow against one oauth2/device path, where the fixed `grant_type` in
 * each URL selects the step. `getDeviceCode` starts the flow, `getDeviceToken` sends the device
 * code with a username and timestamp, and `refreshToken` renews access using a refresh token.
 */
package watch.kino.api;

import retrofit2.Call;

import retrofit2.http.POST;
import retrofit2.http.Query;

import watch.kino.model.DeviceCodeResponse;
import watch.kino.model.TokenResponse;

public interface OathInterface {

    @POST("oauth2/device?grant_type=device_code&client_id=android&client_secret=YOUR_CLIENT_SECRET")
    Call<DeviceCodeResponse> getDeviceCode(); 

    @POST("oauth2/device?grant_type=device_token&client_id=android&client_secret=YOUR_CLIENT_SECRET")
    Call<TokenResponse> getDeviceToken(
        @Query("code") String deviceCode, 
        @Query("username") String appId,
        @Query("timestamp") long timestamp
    ); 

    @POST("oauth2/device?grant_type=refresh_token&client_id=android&client_secret=YOUR_CLIENT_SECRET")
    Call<TokenResponse> refreshToken(@Query("refresh_token") String refreshToken);
    
}
