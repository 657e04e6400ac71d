/*
 * Assembles the Retrofit service for ApiInterface. create stores the account in a static field
 * that the auth interceptor reads, and builds an OkHttp client with timeouts, a disk cache, three
 * interceptors and a 401 authenticator. It then binds that client to the base URL with Gson and
 * RxJava2 adapters. clearCache empties the cache that create last made.
 */
package app.network;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import watch.kino.api.ApiInterface;
import watch.kino.model.PlaybackSession;
import watch.kino.utility.ServerUrls;

/**
 * Builds the main {@link ApiInterface} client: Bearer token of the account, mirror failover,
 * an HTTP cache, and a token refresh on 401.
 */
public abstract class ApiProvider {
    /**
     * The signed-in account whose tokens the client sends and refreshes.
     */
    public static volatile PlaybackSession account;
    /**
     * Set by create and null until then, which clearCache checks.
     */
    public static Cache cache;

    public static ApiInterface create(Context context, PlaybackSession session) {
        // Stored before the client exists, so the first request already sees it.
        account = session;
        // The application context is preferred, so the cache directory does not depend on an
        // activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The builder comes from RetrofitUrlManager so that its host switching applies to this
        // client.
        OkHttpClient.Builder builder = RetrofitUrlManager.getInstance().with(new OkHttpClient.Builder());
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        // 10L * 1024 * 1024 is 10,485,760 bytes, kept in the "api" folder of the app's cache
        // directory.
        cache = new Cache(new File(appContext.getCacheDir(), "api"), 10L * 1024 * 1024);
        builder.cache(cache);
        // Application interceptors run in the order added: timing, then mirror, then the
        // Authorization header.
        builder.addInterceptor(new ApiTimingInterceptor());
        builder.addInterceptor(new MirrorInterceptor());
        builder.addInterceptor(new ApiInterceptor());
        // OkHttp calls the authenticator on 401 replies; its lock is created here, one per client.
        builder.authenticator(new ConnectionPool(session, new ReentrantLock(), new DatabaseHelperFactory(appContext)));
        ClockSync.installTrustManager(builder);
        Retrofit.Builder retrofit = new Retrofit.Builder();
        retrofit.baseUrl(ServerUrls.baseUrl());
        retrofit.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()));
        retrofit.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        retrofit.client(builder.build());
        return retrofit.build().create(ApiInterface.class);
    }

    /**
     * Drops the cached API replies, e.g. when the account signs out.
     */
    public static void clearCache() {
        // Read once into a local, so a concurrent create cannot swap it between the check and the
        // call; an IOException from eviction is swallowed and leaves the remaining entries.
        Cache current = cache;
        if (current == null) return;
        try {
            current.evictAll();
        } catch (IOException ignored) {
        }
    }
}
