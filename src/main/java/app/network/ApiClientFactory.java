/*
 * Builds the single OathInterface Retrofit service on the first getApi call and returns that same
 * instance afterward. getApi wraps a fresh OkHttp builder with RetrofitUrlManager, sets 30-second
 * read and connect timeouts, adds five interceptors and lets ClockSync install its trust manager.
 * It then binds the resulting client, a lenient Gson converter and baseUrl into Retrofit. The
 * public api field stays null until that first call.
 */
package app.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import app.util.AppUtils;
import interceptor.RequestInterceptor;
import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import watch.kino.App;
import watch.kino.api.OathInterface;

/**
 * Ленивый синглтон {@link OathInterface} поверх HTTP-клиента с набором перехватчиков.
 */
public abstract class ApiClientFactory {
    /**
     * Resolved once at class initialization; every service built here uses this value.
     */
    public static final String baseUrl = watch.kino.utility.BaseUrlProvider.getBaseUrl();
    public static OathInterface api = null;

    public static OathInterface getApi() {
        if (api == null) {
            OkHttpClient.Builder mClient = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder());
            mClient.readTimeout(30, TimeUnit.SECONDS);
            mClient.connectTimeout(30, TimeUnit.SECONDS);
            // OkHttp runs application interceptors in the order they are added, so ApiInterceptor
            // sees each request first and RequestInterceptor sees it last.
            mClient.addInterceptor(new ApiInterceptor());
            mClient.addInterceptor(new ApiTimingInterceptor());
            mClient.addInterceptor(new MirrorInterceptor());
            mClient.addInterceptor(new UserAgentInterceptor(AppUtils.buildUserAgent(App.instance)));
            mClient.addInterceptor(new RequestInterceptor());
            ClockSync.installTrustManager(mClient);

            OkHttpClient.Builder mClient2 = mClient.build().newBuilder();
            OkHttpClient qs = mClient2.build();
            // Lenient parsing lets Gson accept slightly malformed JSON instead of failing the
            // call.
            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit.Builder stateHolder = new Retrofit.Builder();
            stateHolder.baseUrl(baseUrl);
            stateHolder.addConverterFactory(GsonConverterFactory.create(gson));
            stateHolder.client(qs);
            api = (OathInterface) stateHolder.build().create(OathInterface.class);
        }
        return api;
    }
}
