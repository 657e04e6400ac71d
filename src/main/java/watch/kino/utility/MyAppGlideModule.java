package watch.kino.utility;

import request.BaseImageOptions;
import request.ImageOptions;

import app.network.NetworkHelper;

import app.misc.Bookmark;

import app.misc.CacheFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import dispatch.ThreadPool;

import android.content.Context;

import decode.Downsample;

import diskcache.InternalDiskCache;

import format.PreferredFormat;

import imageloading.BaseGlideModule;
import imageloading.NetworkFactory;

import memory.CacheWrapper;

import options.Decorator;

import transform.Transform;

import http.ClientConfig;
import http.ClientFactory;

public class MyAppGlideModule extends BaseGlideModule {
   @Override
   public final void registerComponents(Context context, Glide glide, Registry registry) {
      ClientConfig config = new ClientConfig();
      NetworkHelper.installTrustManager(config);
      ClientFactory factory = new ClientFactory(config);
      ThreadPool pool = new ThreadPool();
      synchronized (pool) {
      }

      pool.init();
      pool.prepare();
      // The final factory's config is derived from the first factory and then given the prepared
      // pool.
      config = factory.createConfig();
      config.pool = pool;
      factory = new ClientFactory(config);
      registry.l(new NetworkFactory(factory));
   }

   @Override
   public final void applyOptions(Context context, GlideBuilder builder) {
      builder.f = new CacheFactory(new CacheWrapper(new Bookmark(context)).cacheDir);
      BaseImageOptions baseOptions = new ImageOptions();
      PreferredFormat format = PreferredFormat.PREFER_RGB_565;
      // The same RGB_565 preference goes under both option keys, so decoding and transforms agree.
      // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha.
      ImageOptions options = (ImageOptions) baseOptions.set(Downsample.strategy, format).set(Transform.defaultStrategy, format);
      builder.m = new Decorator(options, 12);
      // 1 GiB disk cache
      builder.i = new InternalDiskCache(context, 1073741824L);
   }
}
