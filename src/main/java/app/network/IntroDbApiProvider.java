/*
 * Builds the IntroDbClient.Api service once, in the static initializer. It uses a builder derived
 * from NetworkHelper's client and a base URL from buildMetadataRequest with an empty path.
 */
package app.network;

import com.google.gson.Gson;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import watch.kino.api.IntroDbClient;

/**
 * Клиент API intro-db: общий HTTP-клиент с перехватчиком кэша первым в цепочке.
 */
public abstract class IntroDbApiProvider {
    public static final IntroDbClient.Api api;

    static {
        OkHttpClient.Builder builder = NetworkHelper.createClient().newBuilder();
        // Index 0 puts CacheInterceptor ahead of every interceptor inherited from that client.
        builder.interceptors().add(0, new CacheInterceptor(new CacheHolder()));
        OkHttpClient qualityStat1 = builder.build();
        Retrofit.Builder stateHolder = new Retrofit.Builder();
        stateHolder.baseUrl(NetworkHelper.buildMetadataRequest(""));
        stateHolder.client(qualityStat1);
        stateHolder.addConverterFactory(GsonConverterFactory.create(new Gson()));
        api = (IntroDbClient.Api) stateHolder.build().create(IntroDbClient.Api.class);
    }
}
