// Stand-in for me.jessyan:retrofit-url-manager (not served): a global domain that replaces the
// scheme, host and port of every request of a client built through with().
package me.jessyan.retrofiturlmanager;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RetrofitUrlManager {
    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();
    private volatile HttpUrl globalDomain;

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl domain = globalDomain;
            // Only the global domain applies here; the library also sends single requests to
            // domains named in a request header.
            if (domain == null) return chain.proceed(request);
            HttpUrl url = request.url().newBuilder()
                    .scheme(domain.scheme()).host(domain.host()).port(domain.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        });
    }

    public void setGlobalDomain(String url) {
        globalDomain = HttpUrl.get(url);
    }

    public HttpUrl getGlobalDomain() {
        return globalDomain;
    }
}
