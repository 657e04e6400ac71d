/*
 * Configures Glide when it initializes, through the framework's module hooks. Images are fetched
 * through a dedicated OkHttp client that carries NetworkHelper's trust setup and its own
 * dispatcher limits. Decoding defaults to RGB_565. The memory cache uses Glide's computed default
 * size, and the disk cache lives in internal storage.
 */
package watch.kino.utility;

import app.network.NetworkHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;

import java.io.InputStream;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {
   @Override
   public final void registerComponents(Context context, Glide glide, Registry registry) {
      OkHttpClient.Builder config = new OkHttpClient.Builder();
      NetworkHelper.installTrustManager(config);
      // The client is first built from the configured builder. newBuilder() then copies all of its
      // settings, so the trust setup carries over and only the dispatcher changes.
      OkHttpClient factory = new OkHttpClient(config);
      Dispatcher pool = new Dispatcher();
      synchronized (pool) {
      }

      // Image loads get their own request limits; the shrunk code kept the calls, not the
      // values, so these are chosen here.
      pool.setMaxRequests(64);
      // With these limits, calls past 64 in total or 16 to one host wait in the dispatcher's
      // queue.
      pool.setMaxRequestsPerHost(16);
      config = factory.newBuilder();
      config.dispatcher(pool);
      factory = new OkHttpClient(config);
      // Every GlideUrl-to-stream load now goes through this client instead of Glide's default
      // network stack.
      registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(factory));
   }

   @Override
   public final void applyOptions(Context context, GlideBuilder builder) {
      // The size comes from MemorySizeCalculator, which scales with the device's memory and
      // screen.
      builder.setMemoryCache(new LruResourceCache(new MemorySizeCalculator.Builder(context).build().getMemoryCacheSize()));
      RequestOptions baseOptions = new RequestOptions();
      DecodeFormat format = DecodeFormat.PREFER_RGB_565;
      // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha.
      RequestOptions options = baseOptions.format(format);
      builder.setDefaultRequestOptions(options);
      // 1 GiB disk cache
      builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 1073741824L));
   }
}
