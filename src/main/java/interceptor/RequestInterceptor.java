/*
 * An OkHttp interceptor installed on the API clients' chain.
 */
package interceptor;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Request step shared by the API clients. What it added to requests is not in the tree, so it
 * passes each request on as it is.
 */
public final class RequestInterceptor implements Interceptor {

    @Override
    @NonNull
    public Response intercept(@NonNull Chain chain) throws IOException {
        // proceed hands the unchanged request to the next interceptor and returns its response; an
        // IOException passes straight to the caller.
        return chain.proceed(chain.request());
    }
}
