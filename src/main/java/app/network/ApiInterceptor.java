/*
 * OkHttp interceptor that reads the static ApiProvider.account on every request, so a new account
 * takes effect without rebuilding the client; the header value is the string that the account's
 * getTitle returns.
 */
package app.network;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import watch.kino.model.PlaybackSession;

/**
 * Adds "Authorization: Bearer <access token>" of the signed-in account to each API request.
 * Without an account or token the request goes out unchanged.
 */
public final class ApiInterceptor implements Interceptor {

    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        PlaybackSession account = ApiProvider.account;
        // No account, a null value or an empty string all send the request untouched.
        String token = account != null ? account.getTitle() : null;
        if (token == null || token.isEmpty()) {
            return chain.proceed(request);
        }
        // header replaces any Authorization header already on the request.
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer " + token).build());
    }
}
