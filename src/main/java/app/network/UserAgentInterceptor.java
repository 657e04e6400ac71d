/*
 * Sets one fixed User-Agent, given at construction, on every request passing through the client.
 */
package app.network;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the app's User-Agent (AppUtils.buildUserAgent) with each request.
 */
public final class UserAgentInterceptor implements Interceptor {
    public final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        // header replaces an existing User-Agent value rather than adding a second one.
        return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
    }
}
